/*
 * Drives the add and edit expense screen, AddEditExpenses, through its widgets under Robolectric
 * and checks what is written through dbh. Each test seeds trips (and, where needed, budgets and
 * rates), then starts the screen with an intent from newExpense or with an expense id for editing.
 * It taps keypad keys and panel rows found by tag, saves, and reads the stored rows back with
 * expenses. Dialogs are reached through ShadowDialog's latest dialog, so each lookup has to come
 * right after the tap that opens that dialog.
 */
package es.ralnovia.expensesonthegofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import es.ralnovia.expensesonthegofree.info.ExpenseInfo;
import es.ralnovia.expensesonthegofree.info.TripInfo;

public class ExpenseTest extends AppTest {

    /**
     * Builds the intent for a new expense in the given trip. The shortcut value goes into
     * ShortCutEditExpense; the voice test passes 1, which makes the screen start speech
     * recognition. The icon, category, subcategory and comment extras are filled with -1 and
     * "None".
     */
    static Intent newExpense(long tripId, int shortcut) {
        return new Intent().putExtra("PutAddExpenseinTrip_ID", tripId).putExtra("ShortCutEditExpense", shortcut)
                .putExtra("PutAddExpenseIcon_ID", -1).putExtra("PutAddExpenseCategory", "None")
                .putExtra("PutAddExpenseSubcategory", "None").putExtra("PutAddExpenseComment", "None");
    }

    /**
     * Clicks, in order, the view tagged with each space-separated key, so "1 2 dot 5" presses four
     * keypad buttons.
     */
    static void type(Activity screen, String keys) {
        for (String key : keys.split(" ")) tagged(screen, key).performClick();
    }

    /** Taps the row of a category or subcategory in the open panel. */
    static void pick(Activity screen, String name) {
        // Scans every LinearLayout under the window's decor view; the isShown check means only
        // rows of a panel that is actually on screen can match.
        for (LinearLayout row : all(screen.getWindow().getDecorView(), LinearLayout.class)) {
            if (row.getId() == R.id.linearHorizontalRow && name.equals(row.getTag()) && row.isShown()) {
                row.performClick();
                return;
            }
        }
        // No visible row carried that tag, so the test fails with the missing name as its message.
        throw new AssertionError(name);
    }

    /**
     * Rows come back ordered by timeStamp ascending, so get(0) is the trip's oldest expense.
     */
    private List<ExpenseInfo> expenses(long tripId) {
        return dbh.getListOfExpensesfromTripID(db, tripId, "timeStamp", "ASC");
    }

    @Test
    public void addsExpenseWithKeypadExtrasCurrencyCategoryPersonCommentTimeAndPlace() {
        long rome = addTrip("Rome", 2, "User", "Ana");
        dbh.addToCurrBudgets(db, "EUR", 0, 0, rome);
        dbh.addCurrencyRate(db, "USD", "EUR", 0.8f, 0);
        AddEditExpenses add = start(AddEditExpenses.class, newExpense(rome, 0)).get();

        // The second dot is ignored because the amount already has a decimal point, which leaves
        // 12.5.
        type(add, "1 2 dot 5 dot");
        assertEquals("12.5", text(add, R.id.textViewDisplayExpense));
        // The tip toggle is switched on before its edit button opens the extras dialog.
        add.findViewById(R.id.toggleButtonTip).performClick();
        add.findViewById(R.id.buttonEditExpensesTip).performClick();
        Dialog extras = ShadowDialog.getLatestDialog();
        ((EditText) extras.findViewById(R.id.editTextTipDialog)).setText("10");
        ((EditText) extras.findViewById(R.id.editTextCardFeeDialog)).setText("");
        extras.findViewById(R.id.buttonSaveModifyExtrasDialog).performClick();
        assertTrue(text(add, R.id.buttonEditExpensesCardFee).endsWith("+3%"));

        add.findViewById(R.id.buttonExpCurrency).performClick();
        add.findViewById(R.id.linearLayoutCurrenciesButtons1).findViewWithTag("EUR").performClick();
        // Switches the local currency to EUR. The reference result 17.19 matches 13.75 (12.5 plus
        // a 10% tip) divided by the 0.8 USD-to-EUR rate, which is 17.1875 rounded.
        assertTrue(text(add, R.id.textViewRefResult).startsWith("17.19"));

        // The first pick chooses the category row and the second chooses Taxi from the subcategory
        // rows that are then shown.
        tagged(add, "category").performClick();
        pick(add, "Transportation");
        pick(add, "Taxi");
        assertEquals("Taxi", text(add, R.id.buttonExpensesSelectSubCategory));

        add.findViewById(R.id.toggleButtonShowPeopleLayout).performClick();
        // The people layout has to be opened first. Tag "1" selects the second person passed to
        // addTrip, and mPeople is later checked against that person's name.
        add.findViewById(R.id.linearLayoutExpensePeopleHorizontal).findViewWithTag("1").performClick();
        ((EditText) add.findViewById(R.id.editTextExpensesComment)).setText("to the airport");
        ((EditText) add.findViewById(R.id.editTextCountryExpenses)).setText("Italy");
        ((EditText) add.findViewById(R.id.editTextCityExpenses)).setText("Rome");

        // Opens the date and time dialog; the chosen values are read back from mTimestamp in the
        // default time zone at the end.
        add.findViewById(R.id.buttonEditExpensesCurrentTime).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((DatePicker) time.findViewById(R.id.datePickerDialog)).updateDate(2026, Calendar.MAY, 3);
        ((TimePicker) time.findViewById(R.id.timePickerDialog)).setHour(10);
        ((TimePicker) time.findViewById(R.id.timePickerDialog)).setMinute(30);
        time.findViewById(R.id.buttonSaveTimeDialog).performClick();

        // Saving closes the screen and writes one row. The tip is stored as the 1.1 factor, and
        // the local value 13.75 is 12.5 × 1.1.
        tagged(add, "save").performClick();
        assertTrue(add.isFinishing());
        ExpenseInfo e = expenses(rome).get(0);
        assertEquals(13.75f, e.mLocalValue, 0.001);
        assertEquals("EUR", e.mLocalCurrency);
        assertEquals(17.1875f, e.mRefValue, 0.001);
        assertEquals(1.1f, e.mTip, 0.0001);
        assertEquals("Transportation", e.mCategory);
        assertEquals("Taxi", e.mSubCategory);
        assertEquals("Ana", e.mPeople);
        assertEquals("to the airport", e.mComment);
        assertEquals("Italy", e.mLocalCountry);
        assertEquals("Rome", e.mLocalCity);
        Calendar when = new GregorianCalendar();
        when.setTimeInMillis(e.mTimestamp);
        assertEquals(Arrays.asList(2026, Calendar.MAY, 3, 10, 30), Arrays.asList(when.get(Calendar.YEAR),
                when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE)));
        // Looks the trip up by id, with an empty name. mSpent holds the reference-currency total,
        // 17.1875 here, not the local 13.75.
        TripInfo trip = dbh.getTripInfoFromNameorID(db, "", rome);
        assertEquals(17.1875f, trip.mSpent, 0.001);
        assertEquals(1, trip.mN_expenses);
    }

    @Test
    public void zeroAmountAsksAndIncomeIsStoredNegative() {
        long rome = addTrip("Rome", 2, "User");
        AddEditExpenses add = start(AddEditExpenses.class, newExpense(rome, 0)).get();
        // Saving with no digits typed asks before storing anything; the negative button closes the
        // screen without writing a row.
        tagged(add, "save").performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs queued main-looper work so the dialog's click handling has finished before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
        assertEquals(0, expenses(rome).size());

        add = start(AddEditExpenses.class, newExpense(rome, 0)).get();
        // With the income toggle on, typing 50 is stored as -50, and the trip counts it in
        // mN_incomes.
        add.findViewById(R.id.toggleButtonIncome).performClick();
        type(add, "5 0");
        tagged(add, "save").performClick();
        assertEquals(-50f, expenses(rome).get(0).mLocalValue, 0);
        assertEquals(1, dbh.getTripInfoFromNameorID(db, "", rome).mN_incomes);
    }

    @Test
    public void editShowsTheStoredAmountAndStoresTheChange() {
        long rome = addTrip("Rome", 2, "User");
        long id = addExpense(rome, 12.75f, "User", "taxi");
        // Passing an expense id instead of the new-expense extras loads that expense for editing.
        AddEditExpenses edit = start(AddEditExpenses.class, new Intent().putExtra("PutAddExpenseinTrip_ID", rome)
                .putExtra("PutAddExpenseinExpense_ID", id)).get();
        assertEquals("12.75", text(edit, R.id.textViewDisplayExpense));
        assertEquals("taxi", ((EditText) edit.findViewById(R.id.editTextExpensesComment)).getText().toString());
        // Each del drops the last character: 12.75 becomes 12.7, two more leave 12, and 3 is then
        // appended to give 123.
        type(edit, "del");
        assertEquals("12.7", text(edit, R.id.textViewDisplayExpense));
        type(edit, "del del 3");
        assertEquals("123", text(edit, R.id.textViewDisplayExpense));
        // Saving an edit updates the single existing row in place and keeps its comment.
        tagged(edit, "save").performClick();
        List<ExpenseInfo> stored = expenses(rome);
        assertEquals(1, stored.size());
        assertEquals(123f, stored.get(0).mLocalValue, 0);
        assertEquals("taxi", stored.get(0).mComment);
    }

    @Test
    public void categoriesAreRenamedAddedRemovedAndGetNewIcons() {
        long rome = addTrip("Rome", 2, "User");
        AddEditExpenses add = start(AddEditExpenses.class, newExpense(rome, 0)).get();
        tagged(add, "category").performClick();
        pick(add, "Transportation");
        // The same toggle enters and leaves edit mode; leaving it applies the typed names.
        View edit = add.findViewById(R.id.toggleButtonEditCat);
        edit.performClick();
        // Only the category panel turns into text fields; the subcategory panel gets none.
        assertTrue(all(add.findViewById(R.id.linearLayoutSubCatPanelBody), EditText.class).isEmpty());
        List<EditText> names = all(add.findViewById(R.id.linearLayoutCatPanelBody), EditText.class);
        // The first name is blanked, the second set to a name that is already present and the
        // third to a new one. Only the third is applied: the duplicate raises the Already_present
        // toast and the blank row keeps its old name.
        names.get(0).setText("");
        names.get(1).setText("Housing");
        names.get(2).setText("Lodging");
        edit.performClick();
        assertEquals("Housing " + add.getString(R.string.Already_present), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(add.getString(R.string.Food_Drinks), add.getString(R.string.Transportation), "Lodging"),
                dbh.getCategoriesNames(db).subList(0, 3));

        edit.performClick();
        // Back in edit mode, the add button appends a category named Other.
        add.findViewById(R.id.imageButtonAddCat).performClick();
        assertTrue(dbh.getCategoriesNames(db).contains(add.getString(R.string.Other)));
        for (ImageButton remove : all(add.findViewById(R.id.linearLayoutCatPanelBody), ImageButton.class)) {
            // Clicking the remove button tagged 3 deletes Work from the stored categories.
            if (remove.getId() == R.id.imageButtonRemoveCategoryRow && "3".equals(remove.getTag())) remove.performClick();
        }
        assertFalse(dbh.getCategoriesNames(db).contains(add.getString(R.string.Work)));

        // Clicks the first ImageButton in the category panel. Choosing grid item 2 in the icon
        // dialog that opens stores cat_meal_pizza for Food_Drinks.
        all(add.findViewById(R.id.linearLayoutCatPanelBody), ImageButton.class).get(0).performClick();
        GridView icons = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewSelectIconDialog);
        icons.performItemClick(icons.getAdapter().getView(2, null, icons), 2, 2);
        assertEquals(R.drawable.cat_meal_pizza, dbh.getIconIDFromCatName(db, add.getString(R.string.Food_Drinks)));
    }

    /**
     * Native graphics lets the picture view render. With no picture taken, the preview dialog
     * hides its rotate button.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureWithoutBitmapOffersNoRotation() {
        AddEditExpenses add = start(AddEditExpenses.class, newExpense(addTrip("Rome", 2, "User"), 0)).get();
        add.findViewById(R.id.imageSelectedImage).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonRotateRightDialog).getVisibility());
    }

    @Test
    public void voiceResultSetsAmountCategoryPersonAndComment() {
        long rome = addTrip("Rome", 2, "User", "Ana");
        // Shortcut code 1 makes the screen ask for a speech recognition result as soon as it
        // opens.
        ActivityController<AddEditExpenses> controller = start(AddEditExpenses.class, newExpense(rome, 1));
        AddEditExpenses add = controller.get();
        Intent asked = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // One recognised phrase: the amount, a subcategory word and a person's name in lower case;
        // the remaining words become the comment.
        ArrayList<String> heard = new ArrayList<String>(Arrays.asList("12.5 taxi ana a with bags"));
        // Pausing before the result is delivered and resuming afterwards mirrors the activity
        // returning from the recogniser.
        controller.pause();
        shadowOf(add).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        controller.resume();
        tagged(add, "save").performClick();
        ExpenseInfo e = expenses(rome).get(0);
        assertEquals(12.5f, e.mLocalValue, 0);
        // The subcategory word also sets its parent category. The comment is trimmed because the
        // leftover words may keep surrounding spaces.
        assertEquals("Taxi", e.mSubCategory);
        assertEquals("Transportation", e.mCategory);
        assertEquals("Ana", e.mPeople);
        assertEquals("a with bags", e.mComment.trim());
    }
}
