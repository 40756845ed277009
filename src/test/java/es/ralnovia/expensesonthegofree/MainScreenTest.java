package es.ralnovia.expensesonthegofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.ralnovia.expensesonthegofree.info.TripInfo;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startsOnNewDatabaseAndListsStoredTrip() {
        ExpensesOnTheGoLite main = Robolectric.buildActivity(ExpensesOnTheGoLite.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals("0", ((TextView) main.findViewById(R.id.textViewNumberOfTrips)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutShowAddNewTripHint).getVisibility());

        ExpDataBase dbHelper = new ExpDataBase(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TripInfo trip = new TripInfo();
        trip.mID = -1;
        trip.mName = "Lisbon";
        dbHelper.addorUpdateToTripsDB(main, db, trip);
        db.close();

        main = Robolectric.buildActivity(ExpensesOnTheGoLite.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        LinearLayout list = main.findViewById(R.id.listViewTripsMain);
        assertEquals("1", ((TextView) main.findViewById(R.id.textViewNumberOfTrips)).getText().toString());
        TextView title = list.getChildAt(0).findViewById(R.id.textViewTripTitleRow);
        assertTrue(title.getText().toString().contains("Lisbon"));
    }
}
