/*
 * Exercises the main trip list screen, ExpensesOnTheGoLite, together with the database helper. It
 * covers start-up on an empty or seeded database, trip ordering and the saved choice, the overflow
 * menu, launcher shortcut actions, the rate prompt, hints, trip rows and location listener
 * cleanup. Trips are seeded with addTrip; a second argument of 3 marks a trip that the shortcut
 * actions treat as active. The list is read when the screen starts and again on resume, so trips
 * added later show up after a pause and resume. Started screens are checked through nextStarted
 * and dialogs through ShadowDialog.
 */
package es.ralnovia.expensesonthegofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import es.ralnovia.expensesonthegofree.dialog.AboutDialog;
import es.ralnovia.expensesonthegofree.dialog.HelpDialog;

public class MainScreenTest extends AppTest {

    /**
     * Launcher shortcut action for a plain new expense; the other shortcut actions share its
     * prefix.
     */
    private static final String ADD = "es.ralnovia.expensesonthego.addexpense";

    private ExpensesOnTheGoLite main() {
        return start(ExpensesOnTheGoLite.class, new Intent(Intent.ACTION_MAIN)).get();
    }

    /**
     * Reads titles from the even-indexed children only, where the trip rows sit, skipping the odd
     * ones, and joins them with spaces.
     */
    private String tripNames(ExpensesOnTheGoLite main) {
        LinearLayout list = main.findViewById(R.id.listViewTripsMain);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i += 2) names.append(text(list.getChildAt(i), R.id.textViewTripTitleRow)).append(' ');
        return names.toString().trim();
    }

    private void click(ExpensesOnTheGoLite main, String tag) {
        main.findViewById(R.id.layoutOverflowOptionsTrips).findViewWithTag(tag).performClick();
    }

    @Test
    public void closingBeforeTheSecondFixStopsTheLocationUpdates() {
        ActivityController<ExpensesOnTheGoLite> controller = start(ExpensesOnTheGoLite.class, new Intent(Intent.ACTION_MAIN));
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        ExpensesOnTheGoLite main = controller.get();
        // The activity registers this listener with the location manager on start, and destroying
        // the activity has to unregister that same listener.
        assertTrue(location.getLocationUpdateListeners().contains(main.mLocationListener));
        controller.pause().stop().destroy();
        assertFalse(location.getLocationUpdateListeners().contains(main.mLocationListener));
    }

    @Test
    public void upgradeDropsEveryTableAndSeedsItAgain() {
        addTrip("Lisbon", 0, "User");
        // Upgrading from version 1 to 2 wipes stored trips, and the seeded categories,
        // Transportation among them, come back.
        dbh.onUpgrade(db, 1, 2);
        assertEquals(0, dbh.getListOfTrips(db, 0, 0).size());
        assertTrue(dbh.getCategoriesNames(db).contains(app.getString(R.string.Transportation)));
    }

    @Test
    public void startsOnNewDatabaseAndListsStoredTrip() {
        ExpensesOnTheGoLite main = main();
        // A fresh database shows zero trips along with the add-trip and settings hints.
        assertEquals("0", text(main, R.id.textViewNumberOfTrips));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutShowAddNewTripHint).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutShowGoToSettingsMain).getVisibility());

        addTrip("Lisbon", 0, "User");
        main = main();
        assertEquals("1", text(main, R.id.textViewNumberOfTrips));
        assertEquals("Lisbon", tripNames(main));
        // A trip with no expenses shows its spent amount as 0 USD.
        assertEquals("0 USD", text(((LinearLayout) main.findViewById(R.id.listViewTripsMain)).getChildAt(0), R.id.textViewSpentTripRow));
        assertEquals(View.GONE, main.findViewById(R.id.layoutShowAddNewTripHint).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutShowGoToSettingsMain).getVisibility());
    }

    @Test
    public void ordersTripsByNameTimeAndBalanceAndKeepsTheChoice() {
        // Trips are created in the order Bern, Oslo, Agra, Lima, Kiev, with spent amounts Bern 30,
        // Oslo 10, Agra 50 and none for Lima and Kiev.
        addExpense(addTrip("Bern", 0, "User"), 30, "User", "");
        addExpense(addTrip("Oslo", 0, "User"), 10, "User", "");
        addExpense(addTrip("Agra", 0, "User"), 50, "User", "");
        addTrip("Lima", 0, "User");
        ActivityController<ExpensesOnTheGoLite> controller = start(ExpensesOnTheGoLite.class, new Intent());
        ExpensesOnTheGoLite main = controller.get();
        // With four trips the order-by bar stays hidden; the fifth, picked up on resume, makes it
        // visible.
        assertEquals(View.GONE, main.findViewById(R.id.layoutOrderByTripsMain).getVisibility());
        addTrip("Kiev", 0, "User");
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutOrderByTripsMain).getVisibility());
        // The default order is by name, descending.
        assertEquals("Oslo Lima Kiev Bern Agra", tripNames(main));

        tagged(main, "orderby").performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutOrderByOptionsTrips).getVisibility());
        tagged(main, "Time").performClick();
        // Ordering by time puts the newest first, since Kiev was added last; the asc/desc toggle
        // then reverses the list.
        assertEquals("Kiev Lima Agra Oslo Bern", tripNames(main));
        main.findViewById(R.id.toggleButtonAscDescTrips).performClick();
        assertEquals("Bern Oslo Agra Lima Kiev", tripNames(main));
        tagged(main, "orderby").performClick();
        tagged(main, "Balance").performClick();
        // Ordering by balance runs from 0 spent up to 50, and the order column header switches to
        // Balance.
        assertEquals("Lima Kiev Oslo Bern Agra", tripNames(main));
        assertEquals(main.getString(R.string.Balance), text(main, R.id.textViewOrderColumnTrips));

        // A new activity started after destroy still uses the Balance order, so the choice is
        // persisted rather than held in the activity.
        controller.pause().stop().destroy();
        main = start(ExpensesOnTheGoLite.class, new Intent()).get();
        assertEquals("Lima Kiev Oslo Bern Agra", tripNames(main));
        assertEquals(main.getString(R.string.Balance), text(main, R.id.textViewOrderColumnTrips));
    }

    @Test
    public void activeTripsComeFirst() {
        addTrip("Bern", 0, "User");
        addTrip("Oslo", 3, "User");
        // Oslo has the status 3 that the shortcut tests treat as active, and it is listed first.
        assertEquals("Oslo Bern", tripNames(main()));
    }

    @Test
    public void overflowMenuOpensClosesAndRunsEachEntry() {
        ExpensesOnTheGoLite main = main();
        View menu = main.findViewById(R.id.layoutOverflowOptionsTrips);
        // The drawer icon opens the overflow menu.
        main.findViewById(R.id.imageViewDrawerMain).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Once layout has run, the last entry, about, must have a height and must end inside the
        // window, so the whole menu fits on screen.
        shadowOf(Looper.getMainLooper()).idle();
        View last = menu.findViewWithTag("about");
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(last.getHeight() > 0 && at[1] + last.getHeight() <= main.getWindow().getDecorView().getHeight());
        // The first back press only closes the menu; the activity keeps running.
        main.onBackPressed();
        assertFalse(menu.isShown());
        assertFalse(main.isFinishing());

        // Pairs each entry tag with the activity class it must start.
        String[][] screens = {{"newtrip", AddEditTrip.class.getName()}, {"settings", ExpSettings.class.getName()},
                {"map", MapActivity.class.getName()}, {"converter", CurrConverter.class.getName()}};
        for (String[] screen : screens) {
            click(main, screen[0]);
            assertEquals(screen[1], nextStarted(main).getComponent().getClassName());
        }
        click(main, "download");
        assertEquals("market://details?id=es.ralnovia.expensesonthego", nextStarted(main).getDataString());
        // These entries start nothing and only show the Only_premium toast. The toast is reset
        // first so each check reads its own toast.
        for (String premium : new String[] {"backup", "checklist", "graph"}) {
            ShadowToast.reset();
            click(main, premium);
            assertEquals(main.getString(R.string.Only_premium), ShadowToast.getTextOfLatestToast());
        }
        click(main, "help");
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog);
        assertEquals(View.GONE, help.findViewById(R.id.textHelpQuestions).getVisibility());
        // The help dialog's first toggle reveals the questions text, and its back button dismisses
        // the dialog.
        help.findViewById(R.id.toggleButtonHelpShowLayout1).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.textHelpQuestions).getVisibility());
        help.findViewById(R.id.buttonBackHelpDialog).performClick();
        assertFalse(help.isShowing());
        click(main, "about");
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        // With no menu open, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shortcutActionWithoutActiveTripShowsToast() {
        addTrip("Bern", 0, "User");
        // The only trip has status 0, which is not active, so the add shortcut starts nothing and
        // shows No_active_trips.
        ExpensesOnTheGoLite main = start(ExpensesOnTheGoLite.class, new Intent(ADD)).get();
        assertEquals(main.getString(R.string.No_active_trips), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));
    }

    @Test
    public void shortcutActionsOpenTheExpenseScreenOfTheActiveTrip() {
        long oslo = addTrip("Oslo", 3, "User");
        String[] actions = {ADD, "es.ralnovia.expensesonthego.addmicroexpense", "es.ralnovia.expensesonthego.addphotoexpense",
                "es.ralnovia.expensesonthego.addlist"};
        // Code each action is expected to pass in ShortCutEditExpense: add 0, microphone 1, photo
        // 2, list 4.
        int[] codes = {0, 1, 2, 4};
        for (int i = 0; i < actions.length; i++) {
            // With exactly one active trip, each action opens AddEditExpenses for that trip
            // straight away.
            Intent started = nextStarted(start(ExpensesOnTheGoLite.class, new Intent(actions[i])).get());
            assertEquals(AddEditExpenses.class.getName(), started.getComponent().getClassName());
            assertEquals(oslo, started.getLongExtra("PutAddExpenseinTrip_ID", 0));
            assertEquals(codes[i], started.getIntExtra("ShortCutEditExpense", -1));
        }
    }

    @Test
    public void shortcutActionWithTwoActiveTripsAsksWhichOne() {
        addTrip("Oslo", 3, "User");
        long rome = addTrip("Rome", 3, "User");
        // With two active trips nothing starts until a trip is chosen from the list dialog; item 1
        // maps to Rome here.
        ExpensesOnTheGoLite main = start(ExpensesOnTheGoLite.class, new Intent(ADD)).get();
        assertNull(nextStarted(main));
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choose.getListView().getCount());
        shadowOf(choose).clickOnItem(1);
        assertEquals(rome, nextStarted(main).getLongExtra("PutAddExpenseinTrip_ID", 0));
    }

    @Test
    public void rateDialogOnEighthResumeAndNeverStopsIt() {
        ActivityController<ExpensesOnTheGoLite> controller = start(ExpensesOnTheGoLite.class, new Intent());
        // The start counts as the first resume. Seven pause-resume cycles bring the eighth resume,
        // which opens the rate dialog, and no dialog appears before it.
        for (int i = 1; i < 8; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            controller.pause().resume();
        }
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The negative button turns the prompt off for good: sixteen more resumes, two further
        // cycles of eight, show no dialog.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        for (int i = 0; i < 16; i++) controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hintsShowAndTheListHintHidesForGood() {
        addTrip("Bern", 0, "User");
        ActivityController<ExpensesOnTheGoLite> controller = start(ExpensesOnTheGoLite.class, new Intent());
        ExpensesOnTheGoLite main = controller.get();
        View hint = main.findViewById(R.id.layoutShowHintsMain);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Dismissing the hint is stored, so a newly started screen keeps it hidden.
        main.onClickRemoveHint(hint);
        controller.pause().stop().destroy();
        assertEquals(View.GONE, main().findViewById(R.id.layoutShowHintsMain).getVisibility());
        // The settings hint row opens ExpSettings.
        main.findViewById(R.id.layoutShowGoToSettingsMain).performClick();
        assertEquals(ExpSettings.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void tripRowExpandsOpensExpensesShortcutsAndMenu() {
        long bern = addTrip("Bern", 3, "User");
        ExpensesOnTheGoLite main = main();
        View row = ((LinearLayout) main.findViewById(R.id.listViewTripsMain)).getChildAt(0);
        View body = row.findViewById(R.id.linearLayoutBodyTripRow);
        assertEquals(View.GONE, body.getVisibility());
        // The row body starts collapsed, and the toggle expands it.
        row.findViewById(R.id.toggleButtonShowTripBodyRow).performClick();
        assertEquals(View.VISIBLE, body.getVisibility());

        // A click on the row itself opens ShowExpenses for that trip.
        row.performClick();
        Intent show = nextStarted(main);
        assertEquals(ShowExpenses.class.getName(), show.getComponent().getClassName());
        assertEquals(bern, show.getLongExtra("PutShowExpenseinTrip_ID", 0));

        // Row shortcut buttons with their expected codes, expense 0, photo 2 and audio 1, the same
        // codes the launcher actions use.
        int[] buttons = {R.id.buttonAddExpenseShortCutTripRow, R.id.buttonAddPhotoShortcutTripRow, R.id.buttonAddAudioShortcutTripRow};
        int[] codes = {0, 2, 1};
        for (int i = 0; i < 3; i++) {
            row.findViewById(buttons[i]).performClick();
            Intent add = nextStarted(main);
            assertEquals(AddEditExpenses.class.getName(), add.getComponent().getClassName());
            assertEquals(codes[i], add.getIntExtra("ShortCutEditExpense", -1));
        }

        // A long click is consumed, opens FloatingMenu with the trip id and starts nothing else.
        assertTrue(row.performLongClick());
        Intent menu = nextStarted(main);
        assertEquals(FloatingMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(bern, menu.getLongExtra("MenuTrip_ID", 0));
        assertNull(nextStarted(main));
    }
}
