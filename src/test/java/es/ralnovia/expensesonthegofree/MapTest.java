/*
 * Checks the expense map screen against the GoogleMap held by its SupportMapFragment, rendered
 * with native graphics. placed stores an expense with coordinates and a timestamp. The tests start
 * MapActivity either for all trips, with trip id -1 and one toggle per trip, or from a trip's
 * floating menu. They then inspect markers, camera position, polylines and info windows, and drive
 * the screen's own click handlers.
 */
package es.ralnovia.expensesonthegofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import es.ralnovia.expensesonthegofree.dialog.ShowPictureDialog;
import es.ralnovia.expensesonthegofree.info.ExpenseInfo;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTest {

    /**
     * Stores a 10-unit expense at the given position and time through the shared expense and store
     * helpers.
     */
    private long placed(long tripId, String comment, float lat, float lng, long time) {
        ExpenseInfo e = expense(10, "User", comment);
        e.mLatitude = lat;
        e.mLongitude = lng;
        e.mTimestamp = time;
        return store(tripId, e);
    }

    /**
     * Reaches the map inside the fragment with id map so that markers and camera can be read.
     */
    private static GoogleMap mapOf(MapActivity map) {
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void showsEachTripsExpensesRouteAndInfoWindow() {
        // Spain gets three expenses, one of them at 0,0; Lisbon gets a normal one plus a -4 refund
        // with a picture path; Home gets none.
        long spain = addTrip("Spain", 0, "User");
        placed(spain, "tapas", 40.42f, -3.70f, 1000);
        placed(spain, "nowhere", 0, 0, 1500);
        placed(spain, "beach", 41.39f, 2.17f, 2000);
        long lisbon = addTrip("Lisbon", 0, "User");
        placed(lisbon, "tram", 38.72f, -9.14f, 3000);
        ExpenseInfo refund = expense(-4, "User", "refund");
        refund.mLatitude = 38.72f;
        refund.mLongitude = -9.14f;
        refund.mTimestamp = 3500;
        // Only the path is set and no file is written; that alone makes the refund's info window
        // click open the picture dialog.
        refund.mPictureData = new File(app.getCacheDir(), "refund.jpg").getPath();
        store(lisbon, refund);
        addTrip("Home", 0, "User");

        // Trip id -1 shows all trips with one toggle each, and the first trip is selected.
        MapActivity map = start(MapActivity.class, new Intent().putExtra("GetMapTrip_ID", -1)).get();
        GoogleMap google = mapOf(map);
        LinearLayout toggles = map.findViewById(R.id.layoutMapTripButtons);
        assertEquals(3, toggles.getChildCount());
        assertTrue(((ToggleButton) toggles.getChildAt(0)).isChecked());
        // The expense at 0,0 gets no marker, so Spain shows two. Marker titles are indices
        // starting at "0", and the icons are 64 pixels wide.
        assertEquals(2, google.getMarkers().size());
        assertEquals("0", google.getMarkers().get(0).getTitle());
        assertEquals(64, google.getMarkers().get(0).getIcon().getBitmap().getWidth());
        // The camera centres on the midpoint of the two markers at zoom 7: (40.42 + 41.39) / 2 =
        // 40.905 and (-3.70 + 2.17) / 2 = -0.765.
        CameraPosition camera = google.getCameraPosition();
        assertEquals(40.905, camera.target.latitude, 0.01);
        assertEquals(-0.765, camera.target.longitude, 0.01);
        assertEquals(7f, camera.zoom, 0);

        Marker beach = google.getMarkers().get(1);
        View window = google.getInfoWindowAdapter().getInfoWindow(beach);
        assertEquals("beach", text(window, R.id.textViewMapExpenseComment));
        // Colour of an expense amount, kept to compare with Lisbon's expense later.
        int expenseColour = ((TextView) window.findViewById(R.id.textViewMapExpenseLocalCurrency)).getCurrentTextColor();
        assertTrue(text(window, R.id.textViewMapExpensePaidby).startsWith(map.getString(R.string.Expense_by)));

        // The polyline toggle draws one line through the two placed markers and removes it when
        // pressed again.
        map.findViewById(R.id.togglebuttonPolylineMap).performClick();
        assertEquals(1, google.getPolylines().size());
        assertEquals(2, google.getPolylines().get(0).getPoints().size());
        map.findViewById(R.id.togglebuttonPolylineMap).performClick();
        assertEquals(0, google.getPolylines().size());

        // Switches to Lisbon; onClickMoveToExpense then moves the camera to its expense.
        toggles.getChildAt(1).performClick();
        map.onClickMoveToExpense(null);
        assertEquals(38.72, google.getCameraPosition().target.latitude, 0.01);
        assertEquals(2, google.getMarkers().size());
        Marker tram = google.getMarkers().get(0), refundMarker = google.getMarkers().get(1);
        // The refund window is built first, so the tram matching the earlier colour shows that the
        // colour is set per marker and not left over from the negative amount.
        google.getInfoWindowAdapter().getInfoWindow(refundMarker);
        window = google.getInfoWindowAdapter().getInfoWindow(tram);
        assertEquals("tram", text(window, R.id.textViewMapExpenseComment));
        assertEquals(expenseColour, ((TextView) window.findViewById(R.id.textViewMapExpenseLocalCurrency)).getCurrentTextColor());
        // The tram has no picture, so clicking its window opens nothing; the refund's picture path
        // opens ShowPictureDialog.
        google.getOnInfoWindowClickListener().onInfoWindowClick(tram);
        assertNull(ShadowDialog.getLatestDialog());
        google.getOnInfoWindowClickListener().onInfoWindowClick(refundMarker);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowPictureDialog);
        // Home has no expenses, so it shows no markers and raises the No_Expenses toast.
        toggles.getChildAt(2).performClick();
        assertEquals(0, google.getMarkers().size());
        assertEquals(map.getString(R.string.No_Expenses), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneTripFromItsMenuCentresOnItsOnlyExpense() {
        addTrip("Spain", 0, "User");
        long lisbon = addTrip("Lisbon", 0, "User");
        placed(lisbon, "tram", 38.72f, -9.14f, 3000);
        // Opens the map the way the trip's floating menu does, by starting the intent the menu
        // launches.
        FloatingMenu menu = start(FloatingMenu.class, new Intent().putExtra("MenuTrip_ID", lisbon)).get();
        menu.findViewById(R.id.linearLayoutFloatingMap).performClick();
        MapActivity map = start(MapActivity.class, nextStarted(menu)).get();
        // A single trip hides the trip toggles and centres at zoom 11 on its only expense.
        assertEquals(View.GONE, map.findViewById(R.id.layoutMapTripButtons).getVisibility());
        CameraPosition camera = mapOf(map).getCameraPosition();
        assertEquals(38.72, camera.target.latitude, 0.001);
        assertEquals(-9.14, camera.target.longitude, 0.001);
        assertEquals(11f, camera.zoom, 0);
        assertEquals(1, mapOf(map).getMarkers().size());
    }
}
