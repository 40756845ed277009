/*
 * Lets the user pick a date, a time and a time-zone ID, starting from a given timestamp, and
 * returns the new timestamp and the zone ID through ReadyListener. onCreate first reads the global
 * settings from the database, because both the 12/24-hour view and getDate depend on the hour
 * format. getDate fills the pickers from mCalendar, which Save later reuses to build the result.
 * The zone spinner lists every ID from TimeZone.getAvailableIDs and starts on the zone passed in.
 */
package es.ralnovia.expensesonthegofree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import es.ralnovia.expensesonthegofree.R;
import es.ralnovia.expensesonthegofree.info.GlobalSettingsInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ChangeTimeDialog extends Dialog {

	private Spinner mSpinnerTimeZone;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private String mTimeZone;
	private Calendar mCalendar;
	private long mTimestamp;
	private Context mContext;
	private GlobalSettingsInfo mGlobalSettings;

	/** This is the primary object from which we get the values the user enters.
	 * 
	 */
	private ReadyListener mReadyListener;

	public interface ReadyListener
	{
		public void ready(long timestamp, String timeZone);
	}

	/** Constructor of dialog
	 * 
	 * @param context
	 * @param readyListener
	 */
	public ChangeTimeDialog(Context context, long timestamp, String timezone, ReadyListener readyListener)
	{
		super(context);
		mContext = context;
		mTimestamp = timestamp;
		mTimeZone = timezone;
		mReadyListener = readyListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_changetime);

		// The database is opened only long enough to read the settings and is closed before any
		// view is touched.
		ExpDataBase myDbHelper = new ExpDataBase(mContext);
		SQLiteDatabase myDataBase = myDbHelper.getReadableDatabase();
		mGlobalSettings = myDbHelper.getGlobalSettings(myDataBase);
		myDataBase.close();

		mDatePicker = (DatePicker) findViewById(R.id.datePickerDialog);
		mTimePicker = (TimePicker) findViewById(R.id.timePickerDialog);
		mSpinnerTimeZone = (Spinner) findViewById(R.id.spinnerTimeZoneDialog);

		// Only the exact 12-hour format selects the 12-hour view. Any other value shows 24 hours.
		if(mGlobalSettings.mHourFormat.equals(ExpConst.AMPM_STRING)) mTimePicker.setIs24HourView(false);
		else mTimePicker.setIs24HourView(true);
		// Must run after the settings are loaded and both pickers are found, since it reads
		// mHourFormat and writes to the pickers.
		getDate(mTimestamp); //set timestamp on display
		Button buttonSave = (Button) findViewById(R.id.buttonSaveTimeDialog);
		buttonSave.setOnClickListener(new SaveListener());

		Button buttonCancel = (Button) findViewById(R.id.buttonCancelTimeDialog);
		buttonCancel.setOnClickListener(new CancelListener());

		String[] allTimeZones = TimeZone.getAvailableIDs();

		for(int i = 0, N = allTimeZones.length; i < N; i++){

		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, 
				android.R.layout.simple_spinner_item, allTimeZones);

		dataAdapter.setDropDownViewResource
		(android.R.layout.simple_list_item_1);

		mSpinnerTimeZone.setAdapter(dataAdapter);
		// An unknown or missing zone ID selects index 0, the first available ID.
		mSpinnerTimeZone.setSelection(getIndexInArray(mTimeZone, allTimeZones));
	}

	private class SaveListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			// This five-field set leaves seconds and milliseconds as they were in mCalendar, so
			// they carry over from the original timestamp, or from the opening time if that
			// timestamp was 0.
			mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
					mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
			// The millis are computed in the calendar's default zone; the chosen zone ID is
			// returned alongside them but never applied to the calendar.
			mReadyListener.ready(mCalendar.getTimeInMillis(), mSpinnerTimeZone.getSelectedItem().toString());
			dismiss();
			return;
		}
	}

	private class CancelListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			dismiss();
			return;
		}
	}

	/**
	 * A new GregorianCalendar holds the current time, so a timestamp of 0 shows now. Calendar
	 * months and DatePicker months are both zero-based, so they pass through unchanged.
	 */
	private void getDate(long timeStamp)
	{
		mCalendar = new GregorianCalendar();
		if(timeStamp == 0) {
			//do nothing.
		}
		else {
			mCalendar.setTimeInMillis(timeStamp);
		}
		// TimePicker always takes the hour in 0-23, whatever its display mode
		if(mGlobalSettings.mHourFormat.equals(ExpConst.AMPM_STRING))
			mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		else mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
		mDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 
				mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	/** Return the position to a String in array
	 * 
	 * @param toMatch
	 * @param array
	 * @return
	 */
	private int getIndexInArray(String toMatch, String[] array)
	{
		// Linear search for an exact match; returns 0 both when the first entry matches and when
		// nothing does.
		int size = array.length;
		for(int i = 0; i < size; i++) {
			if(array[i].equals(toMatch)) return i;
		}
		return 0;
	}


}
