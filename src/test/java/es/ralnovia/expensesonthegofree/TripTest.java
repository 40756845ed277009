/*
 * Robolectric tests that drive the trip edit screen (AddEditTrip) and the trip menu (FloatingMenu)
 * as a user would, by typing into fields and clicking calendar days, currency suggestions, dialog
 * and screen buttons. They then check the toast shown, whether the activity is finishing and what
 * the database helper returns for trips, budgets, people, rates and expenses. A screen is opened
 * with the trip ID in an Intent extra, and an ID of 0 gives a new trip named "Trip01". Tests that
 * need stored trips, rates or expenses add them through dbh and db from AppTest before opening a
 * screen.
 */
package es.ralnovia.expensesonthegofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import es.ralnovia.expensesonthegofree.info.BudgetInfo;
import es.ralnovia.expensesonthegofree.info.ExpenseInfo;
import es.ralnovia.expensesonthegofree.info.PeopleInfo;
import es.ralnovia.expensesonthegofree.info.TripInfo;

public class TripTest extends AppTest {

    /**
     * The trip ID goes in the extra "PutExpenseToAddTrip_ID"; with 0 the screen starts a new trip,
     * as the tests expecting the default name "Trip01" show.
     */
    private AddEditTrip openTrip(long id) {
        return start(AddEditTrip.class, new Intent().putExtra("PutExpenseToAddTrip_ID", id)).get();
    }

    /**
     * The calendar's day views carry this value, as a string, as their tag, and stored start and
     * end times are compared with it, so both sides must be built the same way in the default time
     * zone of the current month.
     */
    private static long noonOfDay(int day) {
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        // Minutes, seconds and milliseconds are zeroed so the value does not depend on when the
        // test runs; otherwise the tag lookup and the equality with stored times would miss.
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** Picks a currency in the currency box as a tap on its suggestion does. */
    private static void addCurrency(AddEditTrip trip, String symbol) {
        AutoCompleteTextView box = trip.findViewById(R.id.autoCompleteAddTripCurrency);
        ListAdapter adapter = box.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The symbol must be followed by a space, so "EUR" matches an entry starting "EUR "
            // and not one whose code only begins with those letters.
            if (adapter.getItem(i).toString().startsWith(symbol + " ")) {
                // The box's item click listener is called directly, with a null parent and the
                // position used as both position and id, so the screen reacts as to a tap.
                box.getOnItemClickListener().onItemClick(null, adapter.getView(i, null, null), i, i);
                return;
            }
        }
        // No suggestion matched, so the test fails with the symbol as its message.
        throw new AssertionError(symbol);
    }

    /**
     * An empty name gives the Name_empty toast instead of a new person, as the second test checks.
     */
    private static void addPerson(AddEditTrip trip, String name) {
        ((TextView) trip.findViewById(R.id.autoCompleteAddTripPeople)).setText(name);
        withText(trip.getWindow().getDecorView(), Button.class, trip.getString(R.string.Add)).performClick();
    }

    /**
     * A currency's row is taken as the parent of its label, so the row's budget EditText and
     * remove ImageButton can be reached from the label's text.
     */
    private static View row(View cell) {
        return (View) cell.getParent();
    }

    /**
     * The save control is found by its tag "save" rather than by an id.
     */
    private void save(AddEditTrip trip) {
        tagged(trip, "save").performClick();
    }

    @Test
    public void createsTripWithDatesCurrenciesBudgetsAndPeople() throws Exception {
        AddEditTrip trip = openTrip(0);
        View screen = trip.getWindow().getDecorView();
        // The name field has the numeric id 1239945 and the comment field 123425, both used as
        // they stand.
        EditText name = trip.findViewById(1239945);
        assertEquals("Trip01", name.getText().toString());
        name.setText("Lisbon");
        ((EditText) trip.findViewById(123425)).setText("Spring break");

        // Days 10 and 14 are clicked in that order; the nights label then reads "5 days" because
        // both ends are counted, 10 through 14.
        screen.findViewWithTag("" + noonOfDay(10)).performClick();
        screen.findViewWithTag("" + noonOfDay(14)).performClick();
        assertEquals("5 " + trip.getString(R.string.days), text(trip, R.id.textViewAddTripNights));

        // Adding EUR keeps the default USD, so two budgets are stored, USD first; the USD budget
        // of 500 goes into the first EditText of the USD row.
        addCurrency(trip, "EUR");
        settle(7);
        withText(screen, TextView.class, "1 USD = 0.92 EUR");
        ((EditText) all(row(withText(screen, TextView.class, "USD")), EditText.class).get(0)).setText("500");

        addPerson(trip, "Ana");
        List<Button> emailButtons = all(screen, Button.class);
        Button anaEmail = null;
        // Ana's add-email button is taken as the one tagged "1" with the Add_email text; if none
        // matches, anaEmail stays null and the click below fails the test.
        for (Button b : emailButtons) if ("1".equals(b.getTag()) && b.getText().toString().equals(trip.getString(R.string.Add_email))) anaEmail = b;
        anaEmail.performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.editTextEmailDialog)).setText("ana@example.com");
        email.findViewById(R.id.buttonSaveEmailDialog).performClick();

        // Saving must finish the activity. The owner "User" is stored first and Ana second, with
        // the e-mail typed in the dialog.
        save(trip);
        assertTrue(trip.isFinishing());
        TripInfo stored = dbh.getListOfTrips(db, 0, 0).get(0);
        assertEquals("Lisbon", stored.mName);
        assertEquals("Spring break", stored.mComment);
        assertEquals(noonOfDay(10), stored.mStartTime);
        assertEquals(noonOfDay(14), stored.mEndTime);
        List<BudgetInfo> budgets = dbh.getCurrBudgetArrayList(db, stored.mID);
        assertEquals(2, budgets.size());
        assertEquals("USD", budgets.get(0).mCurrency);
        assertEquals(500f, budgets.get(0).mBudget, 0);
        assertEquals("EUR", budgets.get(1).mCurrency);
        List<PeopleInfo> people = dbh.getPeopleInfoArrayList(db, stored.mID);
        assertEquals("User", people.get(0).mName);
        assertEquals("Ana", people.get(1).mName);
        assertEquals("ana@example.com", people.get(1).mEmail);
    }

    @Test
    public void refusesEmptyNamesAndCurrenciesWithoutRateAndAsksForTheRate() throws Exception {
        AddEditTrip trip = openTrip(0);
        View screen = trip.getWindow().getDecorView();
        // An empty person name is refused before any check on the trip itself.
        addPerson(trip, "");
        assertEquals(trip.getString(R.string.Name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) trip.findViewById(1239945)).setText("");
        save(trip);
        assertEquals(trip.getString(R.string.Trip_name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) trip.findViewById(1239945)).setText("Tahiti");
        // The test expects no rate for XPF, so saving shows no_all_currencies, keeps the screen
        // open and stores no trip.
        addCurrency(trip, "XPF");
        settle(7);
        save(trip);
        assertEquals(trip.getString(R.string.no_all_currencies), ShadowToast.getTextOfLatestToast());
        assertFalse(trip.isFinishing());
        assertEquals(0, dbh.getListOfTrips(db, 0, 0).size());

        // The Add_Rate button opens a dialog; saving 110 there stores 110 as the XPF rate against
        // USD, after which saving the trip succeeds.
        withText(screen, Button.class, trip.getString(R.string.Add_Rate)).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((EditText) rate.findViewById(R.id.editTextLocalRateDialog)).setText("110");
        rate.findViewById(R.id.buttonSaveRateDialog).performClick();
        assertEquals(110f, dbh.getCurrencyRate(db, "XPF", "USD"), 0.001);
        save(trip);
        assertTrue(trip.isFinishing());
        assertEquals("Tahiti", dbh.getListOfTrips(db, 0, 0).get(0).mName);
    }

    @Test
    public void referenceCurrencyRemovedAndAddedBackNeedsNoRate() {
        // A rate between USD and EUR is stored first, so adding EUR asks for nothing.
        dbh.addCurrencyRate(db, "USD", "EUR", 0.9f, 0);
        AddEditTrip trip = openTrip(0);
        addCurrency(trip, "EUR");
        // The first ImageButton of the USD row removes USD; adding USD back must not require a
        // rate, so saving finishes the activity.
        all(row(withText(trip.getWindow().getDecorView(), TextView.class, "USD")), ImageButton.class).get(0).performClick();
        addCurrency(trip, "USD");
        save(trip);
        assertTrue(trip.isFinishing());
    }

    @Test
    public void pagesAreBuiltAgainWhenTheScreenIsRecreated() {
        ActivityController<AddEditTrip> controller = Robolectric.buildActivity(AddEditTrip.class,
                new Intent().putExtra("PutExpenseToAddTrip_ID", 0L)).setup();
        // Recreating the activity must rebuild its pages: the new instance from controller.get()
        // still shows "Trip01" in the name field.
        controller.recreate();
        assertEquals("Trip01", ((EditText) controller.get().findViewById(1239945)).getText().toString());
    }

    /**
     * Saving a new trip under an existing trip's name "Trip01" must create a second trip, each
     * with one person and one currency, instead of writing into the old trip's rows.
     */
    @Test
    public void newTripNamedLikeAnotherKeepsItsOwnPeopleAndCurrencies() {
        long old = addTrip("Trip01", 0, "User");
        AddEditTrip trip = openTrip(0);
        ((EditText) trip.findViewById(1239945)).setText("Trip01");
        save(trip);
        long fresh = dbh.getListOfTrips(db, 0, 1).get(0).mID;
        assertTrue(fresh != old);
        assertEquals(1, dbh.getPeopleInfoArrayList(db, old).size());
        assertEquals(1, dbh.getCurrBudgetArrayList(db, old).size());
        assertEquals(1, dbh.getPeopleInfoArrayList(db, fresh).size());
        assertEquals(1, dbh.getCurrBudgetArrayList(db, fresh).size());
    }

    @Test
    public void editShowsStoredTripAndRemovingACurrencyRemovesOnlyThatTripsExpensesInIt() {
        // Paris has an EUR budget of 12.75 and Rome an EUR budget of 0. Paris gets one expense in
        // its default currency and one in EUR, and Rome gets one in EUR.
        long paris = parisWithComment();
        dbh.addToCurrBudgets(db, "EUR", 12.75f, 0, paris);
        long rome = addTrip("Rome", 2, "User");
        dbh.addToCurrBudgets(db, "EUR", 0, 0, rome);
        addExpense(paris, 10, "User", "museum");
        addEuroExpense(paris, 20);
        addEuroExpense(rome, 30);

        AddEditTrip trip = openTrip(paris);
        assertEquals("Paris", ((EditText) trip.findViewById(1239945)).getText().toString());
        assertEquals("Louvre", ((EditText) trip.findViewById(123425)).getText().toString());
        View screen = trip.getWindow().getDecorView();
        assertEquals("12.75", all(row(withText(screen, TextView.class, "EUR")), EditText.class).get(0).getText().toString());
        // After the EUR row's remove button is clicked and the trip is saved, Paris keeps one
        // budget and one expense, and Rome's EUR expense is untouched.
        all(row(withText(screen, TextView.class, "EUR")), ImageButton.class).get(0).performClick();
        ((EditText) trip.findViewById(1239945)).setText("Paris 2");
        save(trip);

        assertEquals("Paris 2", dbh.getTripInfoFromNameorID(db, "", paris).mName);
        assertEquals(1, dbh.getCurrBudgetArrayList(db, paris).size());
        assertEquals(1, dbh.getListOfExpensesfromTripID(db, paris, "timeStamp", "ASC").size());
        assertEquals(1, dbh.getListOfExpensesfromTripID(db, rome, "timeStamp", "ASC").size());
    }

    /**
     * The trip is read back and rewritten with the comment "Louvre", so the edit screen has a
     * stored comment to show.
     */
    private long parisWithComment() {
        long paris = addTrip("Paris", 2, "User");
        TripInfo info = dbh.getTripInfoFromNameorID(db, "", paris);
        info.mComment = "Louvre";
        dbh.addorUpdateToTripsDB(app, db, info);
        return paris;
    }

    /**
     * The expense is built for "User" and its local currency is set to EUR before it is stored
     * under the trip.
     */
    private void addEuroExpense(long tripId, float amount) {
        ExpenseInfo e = expense(amount, "User", "euro");
        e.mLocalCurrency = "EUR";
        store(tripId, e);
    }

    @Test
    public void commentOfAnEditedTripDoesNotLeakIntoTheNextNewTrip() {
        long paris = parisWithComment();
        // Leaving an edited trip with back and then opening a new trip must show an empty comment,
        // not "Louvre".
        openTrip(paris).onBackPressed();
        assertEquals("", ((EditText) openTrip(0).findViewById(123425)).getText().toString());
    }

    @Test
    public void calendarShowsEveryMonthWhereTheFirstWeekNeedsFourDays() {
        Locale before = Locale.getDefault();
        // In the German locale a week starts on Monday and the first week of the year needs four
        // days. The calendar is paged through twelve months with its next-month button, found by
        // the drawable it was made from, and the main looper is idled after each click.
        Locale.setDefault(Locale.GERMANY);
        AddEditTrip trip = openTrip(0);
        for (int month = 0; month < 12; month++) {
            for (ImageButton b : all(trip.getWindow().getDecorView(), ImageButton.class)) {
                if (b.getDrawable() != null && shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.ic_notification_next_month) {
                    b.performClick();
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The earlier locale is put back so later tests do not run in German.
        Locale.setDefault(before);
        assertFalse(trip.isFinishing());
    }

    @Test
    public void tripMenuActivatesRemovesSplitsAndMaps() {
        long paris = addTrip("Paris", 0, "User", "Ana");
        // Only this first start passes "MenuExpense_ID" 0; later starts pass just the trip ID.
        FloatingMenu menu = start(FloatingMenu.class, new Intent().putExtra("MenuTrip_ID", paris).putExtra("MenuExpense_ID", 0)).get();
        assertEquals("Paris", text(menu, R.id.textViewFloatingMenuTitle));
        // Activate sets the trip status to 3 and closes the menu; a new menu then offers
        // Deactivate, which sets the status back to 0.
        menu.findViewById(R.id.linearLayoutFloatingMenuActivate).performClick();
        assertEquals(3, dbh.getTripInfoFromNameorID(db, "", paris).mStatus);
        assertTrue(menu.isFinishing());

        menu = start(FloatingMenu.class, new Intent().putExtra("MenuTrip_ID", paris)).get();
        assertEquals(menu.getString(R.string.Deactivate), text(menu, R.id.textViewfloatingActivate));
        menu.findViewById(R.id.linearLayoutFloatingMenuActivate).performClick();
        assertEquals(0, dbh.getTripInfoFromNameorID(db, "", paris).mStatus);

        menu = start(FloatingMenu.class, new Intent().putExtra("MenuTrip_ID", paris)).get();
        // Split and map each start an activity carrying the trip ID in their own extra, read from
        // the next Intent the menu started.
        menu.findViewById(R.id.linearLayoutFloatingSplitExpenses).performClick();
        Intent split = nextStarted(menu);
        assertEquals(SplitExpenses.class.getName(), split.getComponent().getClassName());
        assertEquals(paris, split.getLongExtra("splitExpensesTripID", 0));

        menu = start(FloatingMenu.class, new Intent().putExtra("MenuTrip_ID", paris)).get();
        menu.findViewById(R.id.linearLayoutFloatingMap).performClick();
        Intent map = nextStarted(menu);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(paris, map.getLongExtra("GetMapTrip_ID", 0));

        menu = start(FloatingMenu.class, new Intent().putExtra("MenuTrip_ID", paris)).get();
        // Remove asks first. The dialog delivers button clicks through the main looper, so it is
        // idled before checking. The negative button keeps the trip and the menu open, and the
        // positive button deletes the trip and finishes the menu.
        withText(menu.getWindow().getDecorView(), TextView.class, "Remove").performClick();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dbh.getListOfTrips(db, 0, 0).size());
        assertFalse(menu.isFinishing());
        withText(menu.getWindow().getDecorView(), TextView.class, "Remove").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dbh.getListOfTrips(db, 0, 0).size());
        assertTrue(menu.isFinishing());
    }
}
