/*
 * Shows the app's settings screen and saves it back to the database. onCreate loads the global
 * settings and currency list, fills the views and sets up both spinners. onClickExit writes the
 * edited settings, then handles a change of reference currency. If expenses still use the old
 * currency, the user can convert, which needs a rate taken first from the database, then from a
 * download on a background task, then from a manual dialog; each path updates stored values and
 * refreshes important currencies before finishing. mOldRefCurrency and mNewRefCurrency are set in
 * onClickExit and read by every later callback.
 */
package es.ralnovia.expensesonthegofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import es.ralnovia.expensesonthegofree.adapter.SpinnerCurrencyAdapter;
import es.ralnovia.expensesonthegofree.dialog.AddCurrencyRateDialog;
import es.ralnovia.expensesonthegofree.info.CurrencyInfo;
import es.ralnovia.expensesonthegofree.info.GlobalSettingsInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class ExpSettings extends Activity {

	private ToggleButton mToggleSendToAll, mToggleAttachFile,  mToggleFirstDay, mToggleHourFormat, mToggleSyncGCalendar, mToggleUploadExpenses;
	private EditText mEditTextName, mEditTextEmail;
	private Spinner mSpinnerDateFormat, mSpinnerRefCurrency;
	private TextView mTextViewHourFormat, mTextViewFirstDay, mTextViewSyncGCalendar, mTextViewUploadExpenses;
	/**
	 * Parallel lists. Entry i of mDateExamplesList is pattern i of mDateFormatList rendered with
	 * the current date, so one spinner position indexes both.
	 */
	private ArrayList<String> mDateFormatList = new ArrayList<String>();
	private ArrayList<String> mDateExamplesList = new ArrayList<String>();
	/**
	 * Spinner positions of mSpinnerRefCurrency index this list directly, so it must not be
	 * reordered after the adapter is built.
	 */
	private ArrayList<CurrencyInfo> mCurrencyList = new ArrayList<CurrencyInfo>();
	private GlobalSettingsInfo mGlobalSettings;
	/**
	 * Assigned in onClickExit before any dialog or task starts; the rate callbacks read them later
	 * without being passed them.
	 */
	private String mOldRefCurrency, mNewRefCurrency;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.layout_settings);
	    
	    ExpDataBase dbHelper = new ExpDataBase(this);
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    // Must be loaded before getLayoutIDs, which reads mGlobalSettings to fill every view.
	    mGlobalSettings = dbHelper.getGlobalSettings(db);
	    mCurrencyList = dbHelper.getAllCurrencies(db);
		// The connection is closed at once; every later write opens its own helper and connection.
		db.close();
	    
	    getLayoutIDs();
	    // Fills the date lists that the adapter and getIndexInLists below depend on, so it must
	    // run before them.
	    defineDateFormats();

		// initialize the currency Spinner
		SpinnerCurrencyAdapter dataCurrAdapter = new SpinnerCurrencyAdapter(this, 
	    		R.layout.row_currency, mCurrencyList);
		mSpinnerRefCurrency.setAdapter(dataCurrAdapter);
		// A stored symbol that matches no currency falls back to position 0.
		mSpinnerRefCurrency.setSelection(getIndexInLists(mGlobalSettings.mRefCurrency, false));
		mSpinnerRefCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	mSpinnerRefCurrency.setSelection(pos);
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }		   
		});

		//initialize date format Spinner
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, 
		    android.R.layout.simple_spinner_item, mDateExamplesList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		mSpinnerDateFormat.setAdapter(dataAdapter);
		// The stored value may be either a pattern or an already rendered example; getIndexInLists
		// accepts both and falls back to 0.
		mSpinnerDateFormat.setSelection(getIndexInLists(mGlobalSettings.mDateFormat, true));
	}
	
	/**
	 * Finds the views and sets each from mGlobalSettings. The explanatory text next to each toggle
	 * is chosen to match its checked state, so both start out consistent.
	 */
	private void getLayoutIDs() {

		mEditTextName = (EditText) findViewById(R.id.editTextPersonName);
		mEditTextEmail = (EditText) findViewById(R.id.editTextEmailAccountSettings);
		mEditTextName.setText(mGlobalSettings.mUserName);
		mEditTextEmail.setText(mGlobalSettings.mEmailAccount);
		mSpinnerDateFormat = (Spinner) findViewById(R.id.spinnerSettingsDateFormat);
		mSpinnerRefCurrency = (Spinner) findViewById(R.id.spinnerRefCurrencyChange);
		mToggleSendToAll = (ToggleButton) findViewById(R.id.toggleButtonSendToAllSettings);
		mToggleAttachFile = (ToggleButton) findViewById(R.id.toggleButtonAttachExcelSettings);
		mToggleFirstDay = (ToggleButton) findViewById(R.id.toggleButtonFirstDaySettings);
		mToggleHourFormat = (ToggleButton) findViewById(R.id.toggleButtonHourFormatSettings);
		mToggleSyncGCalendar = (ToggleButton) findViewById(R.id.toggleButtonSyncGCalendarSettings);
		mToggleUploadExpenses = (ToggleButton) findViewById(R.id.toggleButtonUpTripsOnlySettings);
		mTextViewSyncGCalendar = (TextView) findViewById(R.id.textViewSyncGCalendarsSettings);
		mTextViewUploadExpenses = (TextView) findViewById(R.id.textViewUploadTripsOnlySettings);
		mTextViewHourFormat = (TextView) findViewById(R.id.textViewHourFormatExampleSettings);
		mTextViewFirstDay = (TextView) findViewById(R.id.textViewFirstDayExampleSettings);
		
		// Only AMPM_STRING shows as 12-hour. Any other stored value shows as 24-hour and is saved
		// back as H24_STRING.
		if (mGlobalSettings.mHourFormat.equals(ExpConst.AMPM_STRING)) {
			mToggleHourFormat.setChecked(false);
			mTextViewHourFormat.setText(" 10:30 pm");
		} else {
			mToggleHourFormat.setChecked(true);
			mTextViewHourFormat.setText(" 22:30");
		}
		// Anything but Monday is shown as Sunday. Saving writes only Monday or Sunday.
		if (mGlobalSettings.mFirstDay == Calendar.MONDAY) {
			mToggleFirstDay.setChecked(true);
			mTextViewFirstDay.setText(getResources().getString(R.string.Mon_First_day));
		}else {
			mToggleFirstDay.setChecked(false);
			mTextViewFirstDay.setText(getResources().getString(R.string.Sun_First_day));
		}
		// Any nonzero stored value counts as on.
		if (mGlobalSettings.mSyncWithGCalendar == 0) {
			mToggleSyncGCalendar.setChecked(false);
			mTextViewSyncGCalendar.setText(getResources().getString(R.string.No_sync_explanation));
		}else {
			mToggleSyncGCalendar.setChecked(true);
			mTextViewSyncGCalendar.setText(getResources().getString(R.string.Sync_explanation));
		}
		if (mGlobalSettings.mUploadExpenses == 0) {
			mToggleUploadExpenses.setChecked(false);
			mTextViewUploadExpenses.setText(getResources().getString(R.string.Upload_Trips_Only));
		}else {
			mToggleUploadExpenses.setChecked(true);
			mTextViewUploadExpenses.setText(getResources().getString(R.string.Upload_Trips_Expenses));
		}
		// These two start off whatever was stored; save always writes them as 0.
		mToggleAttachFile.setChecked(false);
		mToggleSendToAll.setChecked(false);
	}
	
    /**
     * Clears both lists first, so a second call rebuilds them instead of appending twelve more
     * entries. Each pattern is rendered with the device's current date through Android's
     * DateFormat; for example "dd.MM.yyyy" gives a two-digit day, two-digit month and four-digit
     * year separated by dots.
     */
    private void defineDateFormats() {

		Calendar calen = Calendar.getInstance();
		mDateFormatList.clear();
		mDateExamplesList.clear();
		mDateFormatList.add("dd/MM/yyyy");
		mDateFormatList.add("dd.MM.yyyy");
		mDateFormatList.add("dd-MMM-yyyy");
		mDateFormatList.add("MMM d, yyyy");
		mDateFormatList.add("MMMM d, yyyy");
		mDateFormatList.add("d MMM yyyy");
		mDateFormatList.add("d MMMM yyyy");
		mDateFormatList.add("yyyy/MM/dd");
		mDateFormatList.add("yyyy.MM.dd");
		mDateFormatList.add("yyyy-MMM-dd");
		mDateFormatList.add("yyyy MMM d");
		mDateFormatList.add("yyyy MMMM d");
		int size = mDateFormatList.size();
		for (int i=0; i<size; i++) {
			mDateExamplesList.add(DateFormat.format(mDateFormatList.get(i), calen).toString());
		}
	}
	 
	/**
	 * Linear search returning the first matching index, or 0 when nothing matches. For dates, s is
	 * compared to both the example and the pattern at each index; "dd-MMM-yyyy" returns 2. s must
	 * be non-null, since equals is called on it.
	 */
	private int getIndexInLists(String s, boolean inDate) {

		if (inDate) {
			int size = mDateExamplesList.size();
			for (int i=0; i<size; i++) {
				if (s.equals(mDateExamplesList.get(i)))
					return i;
				if (s.equals(mDateFormatList.get(i)))
					return i;
			}
		} else {
			int size = mCurrencyList.size();
			for (int i=0; i<size; i++) {
				if (s.equals(mCurrencyList.get(i).mSymbol))
					return i;
			}			
		}
		return 0;
	}
	
	public void onClickExit(View button) {
		
		// A tag of "cancel" leaves without saving anything; any other tag saves.
		if (button.getTag().toString().equals("cancel")) {
			finish();
			return;
		}
		
		//First check the email
		String tempEmail = mEditTextEmail.getText().toString();
		// An invalid address does not stop the save; it is stored as "None" after a short message.
		if (!ExpConst.isValidEmail(tempEmail)) {
			tempEmail = "None";
			Toast.makeText(this, R.string.Email_not_valid, Toast.LENGTH_SHORT).show();
		}
		mGlobalSettings.mEmailAccount = tempEmail;
		
		//get user name
		mGlobalSettings.mUserName = mEditTextName.getText().toString(); 
		// An empty name is stored as "User".
		if (mGlobalSettings.mUserName.equals(""))
			mGlobalSettings.mUserName = "User";

		//Now set the new settings for changes done in other fields
		int pos = mSpinnerDateFormat.getSelectedItemPosition();
		// The position indexes the pattern list, so the pattern, not the rendered example, is
		// saved.
		mGlobalSettings.mDateFormat = mDateFormatList.get(pos);
		if (mToggleHourFormat.isChecked()) {
			mGlobalSettings.mHourFormat = ExpConst.H24_STRING;
		} else {
			mGlobalSettings.mHourFormat = ExpConst.AMPM_STRING;
		}
		if (mToggleFirstDay.isChecked()) {
			mGlobalSettings.mFirstDay = Calendar.MONDAY;
		} else {
			mGlobalSettings.mFirstDay = Calendar.SUNDAY;
		}
		// These four flags are always saved as 0, matching the toggles that are forced off on this
		// screen.
		mGlobalSettings.mDefAttachExcel = 0;
		mGlobalSettings.mDefSendMailtoAll = 0;
		mGlobalSettings.mUploadExpenses = 0;
		mGlobalSettings.mSyncWithGCalendar = 0;

		//Now go and update the DB
		ExpDataBase dbHelper = new ExpDataBase(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The other settings are saved before the currency step, so they persist even if the user
		// later keeps the old currency. mRefCurrency still holds the old symbol at this point.
		dbHelper.setGlobalSettings(db, mGlobalSettings);
		
		//Now change the reference Currency and the Ref Curr of all trips
		pos = mSpinnerRefCurrency.getSelectedItemPosition();
		mOldRefCurrency = mGlobalSettings.mRefCurrency;
		mNewRefCurrency = mCurrencyList.get(pos).mSymbol;
		if (!mOldRefCurrency.equals(mNewRefCurrency)) { // we just changed ref Curr
			//Before changing the ref currency check if it has sense to do it
			String whereClause = "WHERE refCurrency = \"" + mOldRefCurrency + "\"";
			ArrayList<Long> mExpensesIDList = dbHelper.getExpenseIdListWhereClause(db, whereClause);
			String noButton = new StringBuilder(
					getResources().getString(R.string.Keep)).append(" ").append(
					mOldRefCurrency).toString();
			String yesButton = new StringBuilder(
					getResources().getString(R.string.Change_to)).append(" ")
					.append(mNewRefCurrency).toString();
			if (mExpensesIDList.size() > 0) {
			    // Closed before the dialog, because both buttons run later and the rate path opens
			    // its own connections.
			    db.close();
				new AlertDialog.Builder(this)
					.setTitle(R.string.Ref_Curr_Changed)
					.setMessage(R.string.Trips_prev_RefCurr)
					.setPositiveButton(yesButton,		
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								    dialog.cancel();	
								    updateImportantCurrenciesForeground();
								}
							})
					.setNegativeButton(noButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ExpSettings.this.finish();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
			} else {
				// no expenses use the old ref currency, change it directly
				mGlobalSettings.mRefCurrency = mNewRefCurrency;
				// With no expense on the old currency, no rate is needed; the symbol is switched
				// and the trips follow directly.
				dbHelper.increaseorResetCurrencyCounter(db, mNewRefCurrency, false);
                dbHelper.setGlobalSettings(db, mGlobalSettings);
				//Change the ref currency of all trips
				dbHelper.setAllTripsRefCurrency(this, db, mNewRefCurrency);
                db.close();
				// Runs after the connection is closed and before finishing.
				ExpConst.refreshImportantCurrencies(this, mNewRefCurrency);
				finish();
			}
		} else { //no need to update it
			db.close();
			finish();
		}
		
	}
	/**
	 * Dispatches on the view tag: "day", "sync" and "uploadtrips" are handled explicitly, and any
	 * other tag is treated as the hour-format toggle.
	 */
	public void onClickUpdateToggleButtonTexts(View v) {

		String tag = v.getTag().toString();

		if (tag.equals("day")) {
			if (mToggleFirstDay.isChecked()) {
				mTextViewFirstDay.setText(getResources().getString(R.string.Mon_First_day));
			}else {
				mTextViewFirstDay.setText(getResources().getString(R.string.Sun_First_day));
			}
		} else if (tag.equals("sync")) {
			// The toggle is put back off at once, so its saved value stays 0.
			mToggleSyncGCalendar.setChecked(false);
			Toast.makeText(ExpSettings.this, R.string.Only_premium, Toast.LENGTH_LONG).show();
		} else if (tag.equals("uploadtrips")) {
			mToggleUploadExpenses.setChecked(false);
			Toast.makeText(ExpSettings.this, R.string.Only_premium, Toast.LENGTH_LONG).show();
		} else {
			if (mToggleHourFormat.isChecked()) {
				mTextViewHourFormat.setText(" 22:30");
			}else {
				mTextViewHourFormat.setText(" 10:30 pm");
			}
		}
	}
	
	/**
	 * Both toggles are turned off whichever one was clicked.
	 */
	public void onClickShowOnlyInPremium(View v) { //The toggle buttons are turned off
		Toast.makeText(this, R.string.Only_premium, Toast.LENGTH_LONG).show();
		mToggleAttachFile.setChecked(false);
		mToggleSendToAll.setChecked(false);
	
	}
	
	/**
	 * Receives the rate typed in AddCurrencyRateDialog. A positive rate is stored with last
	 * argument 1, unlike the download path which passes 0, and then the conversion runs. Zero or a
	 * negative value keeps the old reference currency and just finishes. A null rate would fail
	 * when unboxed for the comparison.
	 */
	private class onChangeCurrencyRateListener implements AddCurrencyRateDialog.ReadyListener {
		@Override
	    public void ready(int position, Float rate) {
			
			if (rate > 0) {
				//Set the requested new ref currency
				ExpDataBase dbHelper = new ExpDataBase(getApplicationContext());
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// The rate is added before changeTheRefValue is called, the same order used on the
				// database and download paths.
				dbHelper.addCurrencyRate(db, mNewRefCurrency, mOldRefCurrency, rate, 1);
				dbHelper.changeTheRefValue(db, mOldRefCurrency, mNewRefCurrency);
				mGlobalSettings.mRefCurrency = mNewRefCurrency;
				dbHelper.increaseorResetCurrencyCounter(db, mNewRefCurrency, false);
				dbHelper.setGlobalSettings(db, mGlobalSettings);
				db.close();

				ExpConst.refreshImportantCurrencies(ExpSettings.this, mNewRefCurrency);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), R.string.No_change, Toast.LENGTH_SHORT).show();
				finish();
			}
	    }
	}  
	
	/**
	 * A rate is looked up in this order: stored in the DB, then downloaded, then typed by the user
	 * in a dialog. On the dialog path the activity stays open until the listener runs.
	 */
	public void updateImportantCurrenciesForeground() {
		
		//check first whether there is a rate in the DB
		ExpDataBase dbHelper = new ExpDataBase(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only a positive value counts as a stored rate; anything else leads to the download or
		// manual path.
		float rate = dbHelper.getCurrencyRate(db, mOldRefCurrency, mNewRefCurrency);
		if (rate > 0) {
			dbHelper.changeTheRefValue(db, mOldRefCurrency, mNewRefCurrency);
			mGlobalSettings.mRefCurrency = mNewRefCurrency;
			dbHelper.increaseorResetCurrencyCounter(db, mNewRefCurrency, false);
			dbHelper.setGlobalSettings(db, mGlobalSettings);
			db.close();

			ExpConst.refreshImportantCurrencies(this, mNewRefCurrency);
			finish();		
			return;
			
		} else { 		//no rate is available, try to get new ones:
            // Closed before any network work, so no connection is held while the task runs.
            db.close();
		    if (ExpConst.isNetworkAvailable(this)) {
				//try yahoo, off the UI thread; the result is handled back on it
				new AsyncTask<Void, Void, Float>() {
					@Override
					protected Float doInBackground(Void... params) {
						return getRatefromYahoo(mNewRefCurrency, mOldRefCurrency);
					}

					@Override
					protected void onPostExecute(Float rate) {
						// getRatefromYahoo returns -1 on every failure, so this test covers errors
						// and unparseable replies alike.
						if (rate > 0) {
							ExpDataBase dbHelper = new ExpDataBase(ExpSettings.this);
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							dbHelper.addCurrencyRate(db, mNewRefCurrency, mOldRefCurrency, rate, 0);
							dbHelper.changeTheRefValue(db, mOldRefCurrency, mNewRefCurrency);
							mGlobalSettings.mRefCurrency = mNewRefCurrency;
							dbHelper.increaseorResetCurrencyCounter(db, mNewRefCurrency, false);
							dbHelper.setGlobalSettings(db, mGlobalSettings);
							db.close();

							ExpConst.refreshImportantCurrencies(ExpSettings.this, mNewRefCurrency);
							finish();
							return;
						}
						// The download gave no positive rate, so the manual rate dialog follows.
						new AddCurrencyRateDialog(ExpSettings.this, mOldRefCurrency, mNewRefCurrency, 0,
								new onChangeCurrencyRateListener()).show();
					}
				}.execute();
				// Returning here keeps the manual dialog below from opening while the download is
				// still pending.
				return;
		    }
            // Reached when there is no network. Execution falls through to the manual rate dialog.
		} 
		// Reached only when no network is available.
		AddCurrencyRateDialog currDialog = new AddCurrencyRateDialog(
				this, mOldRefCurrency, mNewRefCurrency, 0, new onChangeCurrencyRateListener());
		currDialog.show();
	}

	/**
	 * The query string is built from the rate host plus both symbols joined with no separator, so
	 * "USD" and "EUR" give "USDEUR". Callers pass the new symbol first. All lines of the reply are
	 * joined, also without separators, and parsed as a float. A malformed URL, an I/O error or
	 * unparseable text each returns -1.
	 */
	private float getRatefromYahoo(String Curr1, String Curr2) {

	     try {
	         String rateAddress = ExpConst.getRateHost(this) + "/d/ExpOnTheGo.txt?s=" + Curr1+Curr2+ "=x&f=l1";
	         URL textUrl = new URL(rateAddress);
	         BufferedReader bufferReader = new BufferedReader(new InputStreamReader(textUrl.openStream()),8);
	          String line;
	         String stringText = "";
	         try {
	             while ((line = bufferReader.readLine()) != null) {
	                 stringText += line;
	             }
	         } finally {
	             // Runs in finally, so the stream closes even when a read throws.
	             bufferReader.close();
	         }
	         float rate = -1f;
	          try{
	        	  // A reply of "1.0834" gives 1.0834f. An empty reply throws
	        	  // NumberFormatException, leaving -1.
	        	  rate = Float.parseFloat(stringText);
	          } catch(NumberFormatException nfe) {  
	        	  // unparseable string, rate is already -1.0
			  } 
	         return rate;  
	     } catch (MalformedURLException e) {
	         return -1f;
	     } catch (IOException e) {
	         return -1f;
	     }
	 }
}
