/*
 * Tests currency handling against the local RateServer. It covers refreshing stored rates and
 * keeping old rates when a symbol is unknown or the server is down. It covers the CurrConverter
 * screen: converting, changing the top currency, adding and removing rows, hand-entered rates and
 * comma locales. It covers the ExpSettings screen: storing settings and changing the reference
 * currency with and without stored expenses. The tests expect 0.92 EUR, 150 JPY, 0.88 CHF and 0.79
 * GBP per USD, and no rate for XPF. Rows are read through the adapters' getView, so they are
 * checked whether or not they are on screen.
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
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import es.ralnovia.expensesonthegofree.info.CurrencyInfo;
import es.ralnovia.expensesonthegofree.info.GlobalSettingsInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;

public class CurrencyTest extends AppTest {

    /**
     * Builds one string per row: the row's shown texts joined by spaces, each row ended by '|'.
     * For example "EUR Euro Europe 9.20 |" pins the end of a whole row, because the last text's
     * newline becomes the space before '|'.
     */
    private String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(shownTexts(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('|');
        }
        return out.toString();
    }

    /**
     * Returns the index of the row whose CurrencyInfo has the symbol, or -1. Removal is checked
     * through this -1.
     */
    private int row(ListView list, String symbol) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CurrencyInfo) list.getAdapter().getItem(i)).mSymbol.equals(symbol)) return i;
        }
        return -1;
    }

    private void pickCurrency(String symbol) {
        // Reads the list from the latest dialog, so the add-currency dialog must be the one just
        // opened.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listViewCurrencyChangeDialog);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (((CurrencyInfo) choices.getAdapter().getItem(i)).mSymbol.equals(symbol)) {
                // Clicking with a fresh row view, and position and id both set to the index, runs
                // the list's item click listener as a tap would.
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
                return;
            }
        }
        // A symbol missing from the choices fails the test with the symbol as the message.
        throw new AssertionError(symbol);
    }

    @Test
    public void startRefreshStoresTheServedRates() throws Exception {
        start(ExpensesOnTheGoLite.class, new Intent(Intent.ACTION_MAIN));
        settle(1);
        // Units of EUR and JPY per USD as served; the tolerance allows for float rounding.
        assertEquals(0.92f, dbh.getCurrencyRate(db, "EUR", "USD"), 0.0001);
        assertEquals(150f, dbh.getCurrencyRate(db, "JPY", "USD"), 0.001);
    }

    @Test
    public void unknownCurrencyOrUnreachableServerKeepsTheOldRate() throws Exception {
        // A prior USD/EUR rate is stored so the refresh has an old value to replace.
        dbh.addCurrencyRate(db, "USD", "EUR", 0.8f, 0);
        // XPF gets a counter entry before the refresh; with no served rate, its stored value below
        // stays negative.
        dbh.increaseorResetCurrencyCounter(db, "XPF", false);
        ExpConst.refreshImportantCurrencies(app, "USD");
        settle(1);
        assertTrue(dbh.getCurrencyRate(db, "XPF", "USD") < 0);
        assertEquals(0.92f, dbh.getCurrencyRate(db, "EUR", "USD"), 0.0001);

        // The server is stopped before its EUR rate changes to 0.5. Had the refresh reached it,
        // EUR would read 0.5, so 0.92 shows the old rate survived.
        rates.stop();
        rates.setRate("EUR", 0.5);
        ExpConst.refreshImportantCurrencies(app, "USD");
        settle(1);
        assertEquals(0.92f, dbh.getCurrencyRate(db, "EUR", "USD"), 0.0001);
    }

    @Test
    public void converterConvertsSwapsAddsRemovesAndTakesHandRates() throws Exception {
        // Rates are refreshed first so the converter opens with the served EUR and JPY rates.
        ExpConst.refreshImportantCurrencies(app, "USD");
        settle(1);
        CurrConverter converter = start(CurrConverter.class, new Intent()).get();
        ListView list = converter.findViewById(R.id.listViewCurrencyConverterList);
        assertEquals("USD", text(converter, R.id.textViewConverterTopSymbol));
        ((EditText) converter.findViewById(R.id.editTextConverterTopValue)).setText("10");
        // 10 USD shows as 9.20 EUR and 1,500 JPY (10 × 150): two decimals for EUR and a grouped
        // whole number for JPY.
        assertTrue(rows(list), rows(list).contains("EUR Euro Europe 9.20 |") && rows(list).contains("JPY Japanese Yen Japan 1,500 |"));

        int eur = row(list, "EUR");
        // Tapping EUR moves it to the top and converts the amount. 10 USD becomes 9.2 in the edit
        // field, without the trailing zero the list shows.
        list.performItemClick(list.getAdapter().getView(eur, null, list), eur, eur);
        assertEquals("EUR", text(converter, R.id.textViewConverterTopSymbol));
        assertEquals("9.2", text(converter, R.id.editTextConverterTopValue));

        converter.onClickAddCurrency(null);
        pickCurrency("CHF");
        // settle(4) lets the CHF lookup finish. The CHF row then shows 8.80 for the top 9.2 EUR,
        // which is 10 USD at 0.88 CHF per USD.
        settle(4);
        assertTrue(rows(list), rows(list).contains("CHF") && rows(list).contains(" 8.80 |"));

        int usd = row(list, "USD");
        // Long-clicking the reference currency is refused with a toast.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(usd, null, list), usd, usd);
        assertEquals(converter.getString(R.string.Cannot_remove_Ref_Currency), ShadowToast.getTextOfLatestToast());
        int chf = row(list, "CHF");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(chf, null, list), chf, chf);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirmed CHF's removal. idle drains queued main-thread work before
        // the row and the important-currency list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, row(list, "CHF"));
        assertFalse(dbh.getImportantCurrencies(db).contains("CHF"));

        converter.onClickAddCurrency(null);
        pickCurrency("XPF");
        settle(4);
        View xpf = list.getAdapter().getView(row(list, "XPF"), null, list);
        // The row's manual-rate button opens a rate dialog; 110 typed as the local rate is stored
        // as the XPF per USD rate.
        xpf.findViewById(R.id.buttonManualRateRow).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((EditText) rate.findViewById(R.id.editTextLocalRateDialog)).setText("110");
        rate.findViewById(R.id.buttonSaveRateDialog).performClick();
        assertEquals(110f, dbh.getCurrencyRate(db, "XPF", "USD"), 0.001);
        // A new converter instance reads the rates back from the database and shows the stored 110
        // for XPF.
        converter = start(CurrConverter.class, new Intent()).get();
        ListView reopened = converter.findViewById(R.id.listViewCurrencyConverterList);
        assertTrue(rows(reopened), rows(reopened).contains("XPF") && rows(reopened).contains(" 110 |"));
    }

    @Test
    public void converterKeepsTheAmountOfADecimalTopValueInACommaLocale() throws Exception {
        // The default locale is restored before the assertion, so GERMANY does not stay the
        // default for later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        ExpConst.refreshImportantCurrencies(app, "USD");
        settle(1);
        CurrConverter converter = start(CurrConverter.class, new Intent()).get();
        ListView list = converter.findViewById(R.id.listViewCurrencyConverterList);
        ((EditText) converter.findViewById(R.id.editTextConverterTopValue)).setText("10");
        int eur = row(list, "EUR");
        // The top value 10 USD becomes 9.2 EUR. The USD row must still read 10,00, so the decimal
        // top text is read back to the same amount under comma decimals.
        list.performItemClick(list.getAdapter().getView(eur, null, list), eur, eur);
        String shown = rows(list);
        Locale.setDefault(before);
        assertTrue(shown, shown.contains("USD US Dollar USA 10,00 |"));
    }

    private ExpSettings settings() {
        // Each call starts a fresh settings activity, which reloads what the database holds.
        return start(ExpSettings.class, new Intent()).get();
    }

    private void chooseReference(ExpSettings settings, String symbol) {
        Spinner spinner = settings.findViewById(R.id.spinnerRefCurrencyChange);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Selects by symbol through the spinner's adapter; a symbol not offered leaves the
            // selection unchanged.
            if (((CurrencyInfo) spinner.getAdapter().getItem(i)).mSymbol.equals(symbol)) spinner.setSelection(i);
        }
    }

    @Test
    public void settingsAreStoredAndShownAgain() {
        ExpSettings settings = settings();
        // "User" is the name shown before any save.
        assertEquals("User", ((EditText) settings.findViewById(R.id.editTextPersonName)).getText().toString());
        ((EditText) settings.findViewById(R.id.editTextPersonName)).setText("Marta");
        ((EditText) settings.findViewById(R.id.editTextEmailAccountSettings)).setText("not an address");
        settings.findViewById(R.id.toggleButtonHourFormatSettings).performClick();
        settings.findViewById(R.id.toggleButtonFirstDaySettings).performClick();
        ((Spinner) settings.findViewById(R.id.spinnerSettingsDateFormat)).setSelection(3);
        // Saving with an invalid e-mail still stores the other fields and finishes the screen. It
        // shows the not-valid toast and stores the e-mail as "None".
        tagged(settings, "save").performClick();
        assertEquals(settings.getString(R.string.Email_not_valid), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        GlobalSettingsInfo stored = dbh.getGlobalSettings(db);
        assertEquals("Marta", stored.mUserName);
        assertEquals("None", stored.mEmailAccount);
        settings = settings();
        assertEquals("Marta", ((EditText) settings.findViewById(R.id.editTextPersonName)).getText().toString());
        // A reopened screen shows the stored values: date format position 3, and each toggle
        // checked exactly when the stored hour format is kk:mm or the stored first day is 2.
        assertEquals(3, ((Spinner) settings.findViewById(R.id.spinnerSettingsDateFormat)).getSelectedItemPosition());
        assertEquals(stored.mHourFormat.equals("kk:mm"), ((ToggleButton) settings.findViewById(R.id.toggleButtonHourFormatSettings)).isChecked());
        assertEquals(stored.mFirstDay == 2, ((ToggleButton) settings.findViewById(R.id.toggleButtonFirstDaySettings)).isChecked());
        // Cancel finishes without changing the stored name.
        tagged(settings, "cancel").performClick();
        assertEquals("Marta", dbh.getGlobalSettings(db).mUserName);
    }

    @Test
    public void firstSaveKeepsTheFirstRunDateFormat() {
        // Saving without touching anything must keep the date format stored before the screen
        // opened.
        String before = dbh.getGlobalSettings(db).mDateFormat;
        tagged(settings(), "save").performClick();
        assertEquals(before, dbh.getGlobalSettings(db).mDateFormat);
    }

    @Test
    public void newReferenceWithoutExpensesOpensTheConverterAndRefreshesRates() throws Exception {
        // An older USD/EUR rate is stored, so the check below shows the refresh replaced it.
        dbh.addCurrencyRate(db, "USD", "EUR", 0.8f, 0);
        ExpSettings settings = settings();
        chooseReference(settings, "EUR");
        tagged(settings, "save").performClick();
        settle(1);
        assertEquals("EUR", dbh.getGlobalSettings(db).mRefCurrency);
        // With EUR as the reference, USD per EUR is 1 / 0.92 ≈ 1.087, the served EUR rate
        // inverted.
        assertEquals(1 / 0.92f, dbh.getCurrencyRate(db, "USD", "EUR"), 0.001);

        settings = settings();
        chooseReference(settings, "MXN");
        tagged(settings, "save").performClick();
        // A converter started after the save shows MXN, the new reference, at the top.
        CurrConverter converter = start(CurrConverter.class, new Intent()).get();
        assertEquals("MXN", text(converter, R.id.textViewConverterTopSymbol));
    }

    @Test
    public void newReferenceConvertsStoredAmountsWithStoredServedOrHandRate() throws Exception {
        long rome = addTrip("Rome", 2, "User");
        addExpense(rome, 100, "User", "hotel");
        String[] references = {"GBP", "EUR", "XPF"};
        // Factors applied to the stored amount at each step: USD to GBP 0.79, GBP to EUR 0.92 /
        // 0.79, and EUR to XPF 100 from the hand rate typed below. Traced: 100, then 79, then 92,
        // then 9200.
        float[] factors = {0.79f, 0.92f / 0.79f, 100f};
        float value = 100;
        for (int i = 0; i < references.length; i++) {
            ExpSettings settings = settings();
            chooseReference(settings, references[i]);
            // With an expense stored, saving brings up a confirmation, whose positive button is
            // pressed next to start the conversion.
            tagged(settings, "save").performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle(0);
            // XPF has no served rate, so on the third pass the latest dialog is a rate dialog,
            // filled with 1 and 0.01 by hand.
            if (i == 2) {
                Dialog rate = ShadowDialog.getLatestDialog();
                ((EditText) rate.findViewById(R.id.editTextRefRateDialog)).setText("1");
                ((EditText) rate.findViewById(R.id.editTextLocalRateDialog)).setText("0.01");
                rate.findViewById(R.id.buttonSaveRateDialog).performClick();
            }
            settle(1);
            assertTrue(settings.isFinishing());
            assertEquals(references[i], dbh.getGlobalSettings(db).mRefCurrency);
            value = value * factors[i];
            // A tolerance of one thousandth of the expected value absorbs float rounding across
            // the chained conversions.
            assertEquals(value, dbh.getListOfExpensesfromTripID(db, rome, "timeStamp", "ASC").get(0).mRefValue, value / 1000);
        }
    }
}
