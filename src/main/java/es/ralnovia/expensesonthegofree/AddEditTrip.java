/*
 * Drives a paged screen that creates a new trip or edits an existing one: its name and comment,
 * its date range, its currencies with budgets and exchange rates, and its people with emails. The
 * trip being edited lives in static fields, which the pager's TripFragment pages read through the
 * public static getters and change through the listener callbacks below. Each change sets a
 * per-page flag and notifies the adapter, so only that page is rebuilt. onCreate must load the
 * global settings and the screen size before building the tabs, and must load the suggestion lists
 * before filling the trip. Saving writes the trip, its people and its currencies to ExpDataBase
 * and then resets the shared fields.
 */
package es.ralnovia.expensesonthegofree;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tappx.ads.exchange.TAPPXInterstitialAd;
import com.tappx.ads.exchange.Utils;

import es.ralnovia.expensesonthegofree.dialog.AddCurrencyRateDialog;
import es.ralnovia.expensesonthegofree.dialog.AddEmailDialog;
import es.ralnovia.expensesonthegofree.info.BudgetInfo;
import es.ralnovia.expensesonthegofree.info.CurrencyInfo;
import es.ralnovia.expensesonthegofree.info.GlobalSettingsInfo;
import es.ralnovia.expensesonthegofree.info.PeopleInfo;
import es.ralnovia.expensesonthegofree.info.TripInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;
import es.ralnovia.expensesonthegofree.util.ExpGetCurrencyRate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddEditTrip extends FragmentActivity implements TripFragment.OnRemoveAddBudgetDateListener {
	// Values for edit or addition
	private long mAddTrip_id = 0;
	/**
	 * True until onCreate finds a trip id above 0 in the intent; addToDataBase then uses it to
	 * choose between inserting with id -1 and replacing an existing trip's rows.
	 */
	private boolean mIsaNewTrip = true;

	// Autocomplete fields and other variables
	private static ArrayList<Float> mAddTripBudgets = new ArrayList<Float>();
	/**
	 * Parallel to mAddTripCurrencies and mAddTripBudgets by index. A positive value is a known
	 * rate to the reference currency, -1 marks the reference currency itself, -30 means no rate is
	 * stored, and -60 means a download has been started. Saving is refused while any entry is
	 * below -20.
	 */
	private static ArrayList<Float> mAddTripRefLocalRate = new ArrayList<Float>();
	/**
	 * Static, so these values outlive the activity in the same process; setDefaultPreferences or
	 * retrieveTripPreferencesFromDB overwrite them on each start, and addToDataBase blanks them
	 * after a save.
	 */
	private static String mAddTripName, mAddTripComment, mAddTripRefCurrency;
	/**
	 * Epoch milliseconds. A start or end of 0 (or any small value) means the date is not set; the
	 * display time is the month the time page is showing.
	 */
	private static long mAddTripStartTime, mAddTripEndTime, mAddTripDisplayTime;
	private EditText mAddTripEditTextTripName, mAddTripEditTextTripComment;
	private TextView mTextViewGCalendarNo, mTextViewSepCal, mTextViewNights;
	private LinearLayout mLayoutGCalendars, mLayoutCalendarReset, mLayoutSelectGCalendars, mLayoutHintCal;
	/**
	 * Calendar and event ids stored with the trip; addToDataBase always writes -1 for both.
	 */
	private long mGCalendar_ID = -1, mGCalEvent_ID  = -1;
	private boolean mOKtoGetGCalendars = true;
	
	private float mDensity;
	private long mAddTripCreatedTime;
	private static ArrayList<String> mAddTripCurrencies = new ArrayList<String>();
	private static ArrayList<String> mAddTripPeople = new ArrayList<String>();
	private static ArrayList<String> mAddTripPeopleEmail = new ArrayList<String>();
	private static ArrayList<String> mAddTripCalendarName = new ArrayList<String>();
	private static ArrayList<String> mAddTripSuggestedPeople = new ArrayList<String>();
	private static ArrayList<String> mAddTripSuggestedCurrency = new ArrayList<String>();
	private static ArrayList<Integer> mAddTripCalendarIDS = new ArrayList<Integer>();
	/**
	 * Recomputed at save time from the start date, so the value loaded when editing is only
	 * carried until then.
	 */
	private int mAddTripStatus = ExpConst.TRIP_STATUS_ACTIVE;
	private static int mAddTripFirstDay;
	private int mHintCalVisibility = View.VISIBLE;
	private AutoCompleteTextView mAutoCompleteCurrency, mAutoCompletePeople;
	private LinearLayout mLinearLayoutCurrency, mLinearLayoutPeople;
	/**
	 * One "rebuild me" flag per page number, indexed by the fragment's page number.
	 * PagerAdapter.getItemPosition consumes a flag by returning POSITION_NONE once and clearing
	 * it.
	 */
	private boolean[] mUpdatePageNumber = new boolean[5];
	private long mCurrentTime;

	//Ads
	private TAPPXInterstitialAd mAdInterstitial;

	//Pager items
	ViewPager mPager; // The pager widget, which handles animation and allows
						// swiping horizontally to access previous and next
						// wizard steps.
	PagerAdapter mPagerAdapter; // The pager adapter, which provides the pages to
								// the view pager widget.
	private String TAB_NAMES[]; // Title names for tabs
	private ToggleButton[] mToggleButtonTab; // Toggle buttons
	private TranslateAnimation mRightOpen, mRightClose; // Animations of tables

	// Other variables
	private GlobalSettingsInfo mGlobalSettings;
	/**
	 * Runs check4CurrencyUpdate; onBackPressed and onClickExit clear every pending callback on it
	 * so no rate refresh runs after the screen closes.
	 */
	private Handler mHandlerTime = new Handler();
	/**
	 * Two-phase switch for check4CurrencyUpdate: true means the next run only re-posts itself,
	 * false means the next run reads the rates.
	 */
	private boolean mWaitForIt = true;
	/**
	 * Set in onCreate when the screen is taller than 640 dp; it selects three tabs (name and time
	 * together) instead of four.
	 */
	private boolean mIsBigScreen = false;

	/**
	 * Page positions for each section. On a big screen the name and time share page 0, so these
	 * are rewritten in onCreate to 0, 0, 1, 2.
	 */
	private int mPageName = 0;
	private int mPageTime = 1;
	private int mPageCurrencies = 2;
	private int mPagePeople = 3;
	
    /**
     * Currency code passed to the download task when a missing rate is fetched.
     */
    private String mCurrentCurrency;

	// RUNNABLES!
	private Runnable check4CurrencyUpdate = new Runnable() {
		// With mWaitForIt set to true before the first call, run() re-posts itself once and reads
		// the database on the second run, so the refresh happens about 6 seconds after the
		// download starts.
		private int waitTimeMillis = 6000;
		
		@Override
		public void run() {
			// Callers set mWaitForIt to true and call run() directly; this first pass flips it and
			// schedules the delayed pass.
			if (mWaitForIt) {
				mWaitForIt = false;
				mHandlerTime.postDelayed(check4CurrencyUpdate, waitTimeMillis); // Runs runnable after 6 seconds to check again
			} else {
				getCurrencyRatesfromDB();
			}
		}
	};

	/**
	 * Builds the screen in a fixed order: settings, then tab layout by screen height, then views
	 * and suggestion lists (getLayoutIDs), then the trip values, then suggestion filtering, then
	 * the pager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_addedittrip);

		// Must run first: getLayoutIDs, setDefaultPreferences and the reference currency below all
		// read mGlobalSettings.
		getSettingsInfo();
		defineAnimations();
		
		mDensity = getResources().getDisplayMetrics().density;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts pixel height to dp. For example 1920 px at density 2.625 is about 731 dp, which
		// counts as big; 1280 px at density 2 is exactly 640 dp, which does not.
		if ((dm.heightPixels / mDensity) > 640) {
			mIsBigScreen = true;
		}

		//Makes pager items change according to height of the screen
		if (mIsBigScreen) {
			// Name and time share the first page, so both indexes point at 0.
			mPageName = 0;
			mPageTime = 0;
			mPageCurrencies = 1;
			mPagePeople = 2;
			TAB_NAMES = new String[3];
			TAB_NAMES[0] = getResources().getString(R.string.Name_Time);
			TAB_NAMES[1] = getResources().getString(R.string.Currencies);
			TAB_NAMES[2] = getResources().getString(R.string.People);
		} else {
			TAB_NAMES = new String[4];
			TAB_NAMES[0] = getResources().getString(R.string.Name);
			TAB_NAMES[1] = getResources().getString(R.string.Time);
			TAB_NAMES[2] = getResources().getString(R.string.Currencies);
			TAB_NAMES[3] = getResources().getString(R.string.People);
		}

		// Sized from TAB_NAMES, so getLayoutIDs must come after the branch above has chosen three
		// or four tabs.
		mToggleButtonTab = new ToggleButton[TAB_NAMES.length]; // Initialize number of tabs

		getLayoutIDs();

		Calendar c = new GregorianCalendar();
		// The time page opens on the current month; mCurrentTime also keeps this moment for the
		// created time and the status check at save.
		mAddTripDisplayTime = c.getTimeInMillis();
		mAddTripRefCurrency = mGlobalSettings.mRefCurrency;
		mAddTripFirstDay = mGlobalSettings.mFirstDay;
		mCurrentTime = mAddTripDisplayTime;
		// The intent must carry this extra; any value of 0 or below opens a new trip.
		mAddTrip_id = getIntent().getExtras().getLong("PutExpenseToAddTrip_ID");

		// Both branches overwrite the static trip lists, so values from an earlier run of this
		// screen do not leak into this one.
		if (mAddTrip_id > 0) {
			retrieveTripPreferencesFromDB(); // if expense is being edited retrieve
										// values
			mIsaNewTrip = false;
		} else {
			setDefaultPreferences(); // if no trip is being edited setup default
										// values
			mIsaNewTrip = true;
		}

		// Remove current user from peoplelist
		int pos = ExpConst.getIndexInArrayList(mAddTripSuggestedPeople, "User");
		// Takes the "User" entry out of the people suggestions; the suggestion list was loaded by
		// getLayoutIDs just before.
		if (pos >= 0) {
			if (mAddTripSuggestedPeople.size() == 1) {
				mAddTripSuggestedPeople.clear();
			} else {
				mAddTripSuggestedPeople.remove(pos);
			}
		}

		// Remove people already on the trip
		int size = mAddTripPeople.size();
		// Drops everyone already on the trip from the suggestions, so a person cannot be suggested
		// twice. Only the first matching entry is removed for each name.
		for (int i = 0; i < size; i++) {
			String tempPeople = mAddTripPeople.get(i);
			pos = ExpConst.getIndexInArrayList(mAddTripSuggestedPeople,
					tempPeople);
			if (pos >= 0) {
				if (mAddTripSuggestedPeople.size() == 1) {
					mAddTripSuggestedPeople.clear();
				} else {
					mAddTripSuggestedPeople.remove(pos);
				}
			}
		}

		// Remove currency already on the trip
		size = mAddTripCurrencies.size();
		// Same filtering for currencies, so the suggested currencies only offer ones the trip does
		// not already use.
		for (int j = 0; j < size; j++) {
			String tempCurrency = mAddTripCurrencies.get(j);
			pos = ExpConst.getIndexInArrayList(mAddTripSuggestedCurrency,
					tempCurrency);
			if (pos >= 0) {
				mAddTripSuggestedCurrency.remove(pos);
			}
		}

		// The adapter builds one TripFragment per tab; its getItemPosition reads mUpdatePageNumber
		// to decide which pages to rebuild.
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.addtrippager);
		mPager.setAdapter(mPagerAdapter);
		// A limit of 6 is above the three or four pages, so every page stays alive and keeps its
		// state while the user swipes between tabs.
		mPager.setOffscreenPageLimit(6);
		// Kept final so the page listener below can close the keyboard on each tab change.
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		//Job to do when page happens
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Maps the selected page to a tab type, then shows only the bottom panels for that
			// type. On a big screen pages 0 to 2 are turned into the combined name-time, currency
			// and people types; on a small screen the page number itself is used as the type.
			@Override
			public void onPageSelected(int pagenumber) {
				imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0); // Forces close keyboard whenever you change tabs
				
				int type = pagenumber;
				
				if (mIsBigScreen && pagenumber == 0) {
					type = ExpConst.ADDTRIPTAB_NAME_TIME;
				} else if (mIsBigScreen &&pagenumber == 1) {
					type = ExpConst.ADDTRIPTAB_CURRBUDGETS;
				} else if (mIsBigScreen &&pagenumber == 2) {
					type = ExpConst.ADDTRIPTAB_PEOPLE;
				}

				ResetToggleButtonsButOne(pagenumber);
				
				// Hides every tab-specific panel first, so the switch below only needs to turn on
				// the ones for the new tab.
				mLayoutHintCal.setVisibility(View.GONE);
				mLinearLayoutCurrency.setVisibility(View.GONE);
				mLinearLayoutPeople.setVisibility(View.GONE);
				mLayoutCalendarReset.setVisibility(View.GONE);
				mLayoutGCalendars.setVisibility(View.GONE);
				
				// The time cases show the hint with the saved visibility and refresh the start and
				// end buttons; the calendar panel shows only while mOKtoGetGCalendars is true.
				switch (type) {
					case ExpConst.ADDTRIPTAB_NAME:
						if (mOKtoGetGCalendars) {
							mLayoutGCalendars.setVisibility(View.VISIBLE);
						}
					break;
					case ExpConst.ADDTRIPTAB_TIME:
						mLayoutHintCal.setVisibility(mHintCalVisibility);
						updateTheTimeButtons();
					break;
					case ExpConst.ADDTRIPTAB_NAME_TIME:
						if (mOKtoGetGCalendars) {
							mLayoutGCalendars.setVisibility(View.VISIBLE);
						}
						mLayoutHintCal.setVisibility(mHintCalVisibility);
						updateTheTimeButtons();
					break;
					case ExpConst.ADDTRIPTAB_CURRBUDGETS:
						mLinearLayoutCurrency.setVisibility(View.VISIBLE);
					break;
					case ExpConst.ADDTRIPTAB_PEOPLE:
						mLinearLayoutPeople.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		
		
		// The interstitial ad is only requested when a network is available, with a short toast
		// while it loads.
		if (ExpConst.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.loading_ad, Toast.LENGTH_SHORT)
			.show();
		mAdInterstitial = Utils.InterstitialConfigureAndShow(this, "TAPPX_AD_UNIT_ID");
		}

	} // create

	/**
	 * Stops the pending rate check before closing, so check4CurrencyUpdate cannot touch the
	 * adapter after the activity is finished.
	 */
	@Override
	public void onBackPressed() {
		mWaitForIt = false;
		mHandlerTime.removeCallbacksAndMessages(null);
		finish();
	}
	
	//Some methods to save data when you go to calendar!
	@Override
	protected void onPause() {
		// Resets the calendar id to -1 and stores it in the activity's private preferences, so
		// onResume reads back -1.
		super.onPause();
		//Save Variables for later, just in case the process is killed
		mGCalendar_ID = -1;
		
		// commit() writes the value synchronously before the activity can be stopped.
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putLong("AddTripDefaultGoogleCalendar", mGCalendar_ID);
		editor.commit();
	}
	
	/**
	 * Runs after onCreate, so the stored hint visibility is loaded before the time tab first shows
	 * the hint.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Restore preferences
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		// The hint shows until it is dismissed.
		mHintCalVisibility = prefs.getInt("AddTripHintCalVisibility", View.VISIBLE);
		// Reads the value onPause stored, or -1 when nothing was stored.
		mGCalendar_ID = prefs.getLong("AddTripDefaultGoogleCalendar", -1);

		// Always starts with the calendar selection hidden and the "no calendar" text shown.
		mLayoutSelectGCalendars.setVisibility(View.GONE);
		mTextViewGCalendarNo.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens a readable database just long enough to load the global settings into mGlobalSettings,
	 * then closes it.
	 */
	public void getSettingsInfo() {
		ExpDataBase mDBhelper = new ExpDataBase(this);
		SQLiteDatabase db = mDBhelper.getReadableDatabase();
		mGlobalSettings = mDBhelper.getGlobalSettings(db);
		db.close();
	} // getSettingsInfo

	/**
	 * Every page gets the same value, the trip's reference currency; the page number is not used.
	 */
	public static String getStringFromParent(int PageNumber) {
		return mAddTripRefCurrency;
	} // getStringfromtrip

	/**
	 * Returns the live static list, not a copy, so a page that changes the returned list changes
	 * the trip. For currencies, IsSuggestion picks the suggestions; for people, IsSuggestion wins
	 * over isMail. Any other page gets a new empty list.
	 */
	public static ArrayList<String> getStringListFromParent(int PageNumber, boolean IsSuggestion, boolean isMail) {
		ArrayList<String> temp = new ArrayList<String>();

		// Page numbers are compared with the tab type constants, so callers pass a type, not a
		// pager position.
		switch (PageNumber) {
		case ExpConst.ADDTRIPTAB_CURRBUDGETS:
			if (IsSuggestion) {
				temp = mAddTripSuggestedCurrency;
			} else {
				temp = mAddTripCurrencies;
			}
			break;
		case ExpConst.ADDTRIPTAB_PEOPLE:
			if (IsSuggestion) {
				temp = mAddTripSuggestedPeople;
			} else if (isMail){
				temp = mAddTripPeopleEmail;	
			} else {
				temp = mAddTripPeople;
			}
			break;
		// Clearing the freshly made list only makes the empty result explicit.
		default:
			temp.clear();
			break;
		}

		return temp;
	} // getStringlistfromParent

	/**
	 * Like getStringListFromParent, returns the live budgets or rates list for the currency page
	 * and a new empty list for any other page.
	 */
	public static ArrayList<Float> getFloatListFromParent(int PageNumber, boolean isBudget) {
		ArrayList<Float> temp = new ArrayList<Float>();

		switch (PageNumber) {
		case ExpConst.ADDTRIPTAB_CURRBUDGETS:
			if (isBudget) {
				temp = mAddTripBudgets;
			} else {
				temp = mAddTripRefLocalRate;
			}
			break;
		default:
			temp.clear();
			break;

		}
		return temp;
	} // getFloatlistfromParent

	/**
	 * Always returns a new empty list, whatever page is asked for.
	 */
	public static ArrayList<Integer> getIntegerListFromParent(int PageNumber) {
		ArrayList<Integer> temp = new ArrayList<Integer>();

		temp.clear();

		return temp;
	} // getIntegerListFromParent

	/**
	 * Only the time page gets a value; the code chooses start, end or display time. Any other page
	 * or code gets 0, the "not set" value.
	 */
	public static long getLongTimeStamp(int PageNumber, int code) {
		long timeStamp = 0;

		// The inner switch has no break before default, which is harmless since default only
		// breaks.
		switch (PageNumber) {
			case ExpConst.ADDTRIPTAB_TIME:
				switch (code) {
					case ExpConst.FRAGMET_REQUEST_STARTTIME:
						timeStamp = mAddTripStartTime;
					break;
					case ExpConst.FRAGMET_REQUEST_ENDTIME:
						timeStamp = mAddTripEndTime; 
					break;
					case ExpConst.FRAGMET_REQUEST_DISPLAYTIME:
						timeStamp = mAddTripDisplayTime;
					break;
				}
			default:
			break;
		}

		return timeStamp;
	} // getLongTimeStamp

	/**
	 * Returns the stored trip name only for the name page; other pages get "NewTrip".
	 */
	public static String getTripNameFromParent(int PageNumber) {
		String tripName = "NewTrip";

		switch (PageNumber) {
		case ExpConst.ADDTRIPTAB_NAME:
			tripName = mAddTripName;
			break;
		default:
			break;

		}
		return tripName;
	} // getTripNameFromParent

	/**
	 * Returns the stored comment only for the name page; other pages get a single space.
	 */
	public static String getTripCommentFromParent(int PageNumber) {
		String tripComment = " ";

		switch (PageNumber) {
		case ExpConst.ADDTRIPTAB_NAME:
			tripComment = mAddTripComment;
			break;
		default:
			break;

		}
		return tripComment;
	} // getTripCommentFromParent

	/**
	 * Pages other than the time page get Monday instead of the stored first day.
	 */
	public static int getFirstDayFromParent(int PageNumber) {
		// For example, with a stored first day of Sunday, the time page gets Calendar.SUNDAY and
		// every other page gets Calendar.MONDAY.
		int firstDay = Calendar.MONDAY;

		switch (PageNumber) {
		case ExpConst.ADDTRIPTAB_TIME:
			firstDay = mAddTripFirstDay;
			break;
		default:
			break;

		}

		return firstDay;
	} // getFirstDayFromParent

	/**
	 * Looks up the tab buttons and panels, loads the people and currency suggestions from the
	 * database, fills the two autocomplete fields, and wires currency selection. onCreate must
	 * have set mIsBigScreen and sized mToggleButtonTab first.
	 */
	private void getLayoutIDs() {
		if (mIsBigScreen) {
			mToggleButtonTab[0] = (ToggleButton) findViewById(R.id.buttonAddTripNameTime);
			mToggleButtonTab[1] = (ToggleButton) findViewById(R.id.buttonAddTripCurrBudget);
			mToggleButtonTab[2] = (ToggleButton) findViewById(R.id.buttonAddTripPeople);
			} else {
			mToggleButtonTab[0] = (ToggleButton) findViewById(R.id.buttonAddTripName);
			mToggleButtonTab[1] = (ToggleButton) findViewById(R.id.buttonAddTripTime);
			mToggleButtonTab[2] = (ToggleButton) findViewById(R.id.buttonAddTripCurrBudget);
			mToggleButtonTab[3] = (ToggleButton) findViewById(R.id.buttonAddTripPeople);
		}

		// Set tag for buttons to page number
		for (int i = 0; i < TAB_NAMES.length; i++) {
			// Each tab button's tag is its page index as a string ("0", "1", ...); onClickTab
			// parses it back to pick the page.
			mToggleButtonTab[i].setTag("" + i);
		}
		
		// Starts with the first tab checked, matching the pager's first page.
		ResetToggleButtonsButOne(0);

		mLinearLayoutCurrency = (LinearLayout) findViewById(R.id.linearLayoutAddTripCurrBudget);
		mLinearLayoutPeople = (LinearLayout) findViewById(R.id.linearLayoutAddTripPeople);

		mAutoCompletePeople = (AutoCompleteTextView) findViewById(R.id.autoCompleteAddTripPeople);
		mAutoCompleteCurrency = (AutoCompleteTextView) findViewById(R.id.autoCompleteAddTripCurrency);

		mLayoutHintCal = (LinearLayout) findViewById(R.id.linearLayoutAddTripHintCal);
		mTextViewGCalendarNo = (TextView) findViewById(R.id.buttonAddTripSayUploadToGCalendar);
		mLayoutGCalendars = (LinearLayout) findViewById(R.id.linearLayoutAddTripGoogleCalendar);
		mLayoutSelectGCalendars = (LinearLayout) findViewById(R.id.linearLayoutAddTripShowGoogle);
		mLayoutCalendarReset = (LinearLayout) findViewById(R.id.linearLayoutAddTripCalendarResetGoTo);
		mTextViewSepCal = (TextView) findViewById(R.id.buttonAddTripSepCalendar);
		mButtonGoToStartTime = (Button) findViewById(R.id.buttonAddTripStartCalendar);
		mButtonGoToEndTime = (Button) findViewById(R.id.buttonAddTripEndCalendar);
		mTextViewNights = (TextView) findViewById(R.id.textViewAddTripNights);
		
		// Both panels start hidden; onPageSelected shows them for the time tab.
		mLayoutCalendarReset.setVisibility(View.GONE);
		mLayoutHintCal.setVisibility(View.GONE);

		// Defines lists for autocomplete items
		ArrayList<String> CurrencyList = new ArrayList<String>();
		ArrayList<CurrencyInfo> allCurrenciesList = new ArrayList<CurrencyInfo>();

		// Get list of people in trips to suggest in Addtrip
		ExpDataBase mDBhelper = new ExpDataBase(this);
		SQLiteDatabase db = mDBhelper.getReadableDatabase();
		// Replaces the static suggestion lists with fresh database results; onCreate then filters
		// them against the trip.
		mAddTripSuggestedPeople = mDBhelper.getAllPeopleInTrips(db);
		// Favourite currencies, queried with the user's reference currency.
		mAddTripSuggestedCurrency = mDBhelper.getSuggestionCurrencies(db, mGlobalSettings.mRefCurrency);
		// Get list of currency names and symbols from Currencies table to
		// autocomplete edit text
		allCurrenciesList = mDBhelper.getAllCurrencies(db);
		db.close();

		// Do the contact list
		ArrayList<String> PeopleList = getContactsList();
		// Copies the contact names into an array for the dropdown; with no contacts the people
		// field gets no adapter and offers no completions.
		int size = PeopleList.size();
		String[] PeopleArray;
		PeopleArray = new String[size];
		if (size > 0) {
			for (int k = 0; k < size; k++) {
				PeopleArray[k] = PeopleList.get(k);
			}
			ArrayAdapter<String> peoplelistadapter = new ArrayAdapter<String>(
					this, R.drawable.autocomplete_dropdown, PeopleArray);
			mAutoCompletePeople.setAdapter(peoplelistadapter);
		}

		// Do the currency list
		size = allCurrenciesList.size();
		// Each dropdown entry reads "symbol - name (country)", and the item click handler relies
		// on the symbol taking the first three characters.
		String[] CurrencyArray;
		CurrencyArray = new String[size];
		if (size > 0) {
			for (int k = 0; k < size; k++) {
				CurrencyList.add(allCurrenciesList.get(k).mSymbol + " - "
						+ allCurrenciesList.get(k).mName + " ("
						+ allCurrenciesList.get(k).mCountry + ")");
				CurrencyArray[k] = CurrencyList.get(k);
			}
			ArrayAdapter<String> currencylistadapter = new ArrayAdapter<String>(
					this, R.drawable.autocomplete_dropdown, CurrencyArray);
			mAutoCompleteCurrency.setAdapter(currencylistadapter);
		}

		// Adds the selected currency to the trip
		final InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Adds the chosen currency as a new row with a budget of 0 and a rate taken from the
		// database, or a marker when none is stored; then rebuilds the currency page and clears
		// the field.
		mAutoCompleteCurrency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				TextView t = (TextView) arg1
						.findViewById(R.id.textSelectionAutoComplete);
				// Takes the currency code as the first three characters of the entry; for example
				// "EUR - Euro (Spain)" gives "EUR".
				String currencyName = t.getText().toString()
						.substring(0, 3);
				// Save information of added currency to mAddTripCurrencies
				mAddTripCurrencies.add(currencyName);

				// Remove currency from SuggestedCurrency (favorite currencies)
				int checkIndex = ExpConst.getIndexInArrayList(
						mAddTripSuggestedCurrency, currencyName);
				// The currency may not be among the favourites; only a matching entry is removed.
				if (checkIndex >= 0) {
					mAddTripSuggestedCurrency.remove(checkIndex);
				}

				// The budget and rate rows are added here so all three lists keep the same length
				// and order.
				mAddTripBudgets.add(0f); // Adds a new budget as 0

				// Forces close keyboard
				imm2.hideSoftInputFromWindow(
						mPager.getWindowToken(), 0);

				// Updates refcurrencyrate - in case user has no internet
				if (currencyName.equals(mGlobalSettings.mRefCurrency)) {// Equal currency
					// The reference currency needs no rate, so it takes the same -1 marker as the
					// first row of a new trip.
					mAddTripRefLocalRate.add(-1f);
				} else {
					ExpDataBase mDBhelper = new ExpDataBase(
							getApplicationContext());
					SQLiteDatabase db = mDBhelper
							.getReadableDatabase();
					float rate = mDBhelper.getCurrencyRate(db, currencyName,
							mAddTripRefCurrency);
					db.close();
					// A stored rate above 0 is used directly, with no download.
					if (rate > 0) { // if updated rate is found add it and exit
						mAddTripRefLocalRate.add(rate);
					} else { //if not rate is found
						// Without a network the row gets -30, which blocks saving until a rate is
						// entered by hand.
						if (!ExpConst.isNetworkAvailable(getBaseContext())) {
							mAddTripRefLocalRate.add(-30f); //no internet, add -30
						} else {
							// With a network the row gets -60 while the download task runs; the
							// delayed check then replaces it with the stored rate, or with -30 if
							// none arrived.
							mAddTripRefLocalRate.add(-60f); //internet, add -60

							mCurrentCurrency = currencyName;
							ExpGetCurrencyRate getRate = new ExpGetCurrencyRate();
							getRate.setContext(getBaseContext());
							getRate.execute(mAddTripRefCurrency,
									mCurrentCurrency);

							// Check the database later for the downloaded rate
							mWaitForIt = true;
							// Cancels any earlier scheduled check so only one refresh is pending,
							// 6 seconds after this download starts.
							mHandlerTime.removeCallbacksAndMessages(null);
							check4CurrencyUpdate.run();
						}
					}
				}
				// Flags the currency page so getItemPosition rebuilds it with the new row.
				mUpdatePageNumber[mPageCurrencies] = true;
				mPagerAdapter.notifyDataSetChanged();
				mAutoCompleteCurrency.setText("");
			}
		});

		mLinearLayoutCurrency.setVisibility(View.GONE);
		mLinearLayoutPeople.setVisibility(View.GONE);
	}// getLayoutIDs

	/**
	 * Unchecks every tab button, then checks the one for pageNumber; an index outside the tabs
	 * leaves all of them unchecked.
	 */
	private void ResetToggleButtonsButOne(int pageNumber) {
		for (int i=0; i<TAB_NAMES.length; i++) {
			mToggleButtonTab[i].setChecked(false);
		}
		
		if (pageNumber >= 0 && pageNumber < TAB_NAMES.length) {
			mToggleButtonTab[pageNumber].setChecked(true);
		}
	}
	
	/**
	 * The two date buttons under the time tab; a button is clickable only when its date is outside
	 * the month on display.
	 */
	private Button mButtonGoToStartTime, mButtonGoToEndTime;
	
	/**
	 * Shows the start and end date buttons and the trip length. A time above 100 ms counts as set;
	 * without a start the whole panel is made invisible, even if an end is set.
	 */
	private void updateTheTimeButtons() {
		if (mAddTripStartTime > 100) {
			SimpleDateFormat df = new SimpleDateFormat(mGlobalSettings.mDateFormat);
			mLayoutCalendarReset.setVisibility(View.VISIBLE);
			mButtonGoToStartTime.setText(df.format(mAddTripStartTime));
			//Make the startTimeButtonActive
			Calendar cal = new GregorianCalendar();
			// Takes the year and month on display so each date button can be turned off when its
			// month is already showing.
			cal.setTimeInMillis(mAddTripDisplayTime);
			int displayYear = cal.get(Calendar.YEAR);
			int displayMonth = cal.get(Calendar.MONTH);
			
			cal.setTimeInMillis(mAddTripStartTime);
			// When the start month is already showing, the button is drawn as plain text and made
			// not clickable.
			if (displayYear == cal.get(Calendar.YEAR) && displayMonth == cal.get(Calendar.MONTH)) {
				mButtonGoToStartTime.setClickable(false);
				mButtonGoToStartTime.setBackgroundResource(R.drawable.plain_text_button);
			} else {
				mButtonGoToStartTime.setClickable(true);
				mButtonGoToStartTime.setBackgroundResource(R.drawable.pastel_blue_button);
			}
			
			// Without an end date the trip counts as one day and the end button and separator are
			// hidden.
			if (mAddTripEndTime > 100) {
				mTextViewSepCal.setVisibility(View.VISIBLE);
				mButtonGoToEndTime.setVisibility(View.VISIBLE);
				mButtonGoToEndTime.setText(df.format(mAddTripEndTime));
				//Make the endTimeButtonActive
				cal.setTimeInMillis(mAddTripEndTime);
				if (cal.get(Calendar.MONTH) == displayMonth && cal.get(Calendar.YEAR) == displayYear) {
					mButtonGoToEndTime.setClickable(false);
					mButtonGoToEndTime.setBackgroundResource(R.drawable.plain_text_button);
				} else {
					mButtonGoToEndTime.setClickable(true);
					mButtonGoToEndTime.setBackgroundResource(R.drawable.pastel_blue_button);
				}
				// Whole days between the two dates plus one, counting both ends. For example a
				// start on the 1st and an end on the 3rd, both at midnight, differ by 172800000
				// ms, so 2 + 1 = 3 days. A part of a day is dropped by the integer division.
				int days = ((int) ((mAddTripEndTime - mAddTripStartTime) / 86400000))+1;
				mTextViewNights.setText(days + " " + getResources().getString(R.string.days));
			} else {
				mTextViewNights.setText(R.string.One_day);
				mTextViewSepCal.setVisibility(View.GONE);
				mButtonGoToEndTime.setVisibility(View.GONE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the panel's space in the layout.
			mLayoutCalendarReset.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Fills the shared trip fields for a new trip: an automatic name, no dates, the user as the
	 * only person, and the reference currency as the only currency.
	 */
	private void setDefaultPreferences() {
		// get ntrips from sqldatabase and add 1 to ntrips as name of trip
		long ntrips = 0;
		// Counts the rows in Trips to number the new trip.
		Cursor cursor;

		ExpDataBase mDBhelper = new ExpDataBase(this);
		SQLiteDatabase db = mDBhelper.getReadableDatabase();
		String querying = "SELECT trip_id FROM Trips;";
		cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			ntrips = cursor.getCount();
			cursor.close();
		}
		ntrips = ntrips + 1;
		db.close();

		// Numbers the trip one past the count with at least two digits: 4 existing trips give
		// "Trip05", 120 give "Trip121".
		mAddTripName = String.format("Trip%02d", ntrips);
		mAddTripComment = "";
		mAddTripStartTime = 0;
		mAddTripEndTime = 0;
		// The created time is the moment onCreate read the clock.
		mAddTripCreatedTime = mCurrentTime;
		mAddTripPeople.clear();
		mAddTripPeopleEmail.clear();
		// The user is always the first person, with the account email from the settings.
		mAddTripPeople.add(mGlobalSettings.mUserName);
		mAddTripPeopleEmail.add(mGlobalSettings.mEmailAccount);
		mAddTripBudgets.clear();
		mAddTripBudgets.add(0f);
		mAddTripCurrencies.clear();
		// Budget, currency and rate rows are added together so the three lists stay the same
		// length.
		mAddTripCurrencies.add(mAddTripRefCurrency);
		mAddTripRefLocalRate.clear();
		mAddTripRefLocalRate.add(-1f); // -1 shows is the reference currency

	}

	/**
	 * Loads the trip with id mAddTrip_id and its people and currency rows into the shared fields.
	 * It then starts the delayed rate refresh, because stored rates may have changed since the
	 * trip was saved.
	 */
	public void retrieveTripPreferencesFromDB() {
		ExpDataBase mDBhelper = new ExpDataBase(this);
		SQLiteDatabase db = mDBhelper.getReadableDatabase();
		// open database information on tripinfo
		TripInfo tempTripInfo = mDBhelper.getTripInfoFromNameorID(db, "no",
				mAddTrip_id);
		// Update Name, comment, startime, endtime and creation time
		mAddTripName = tempTripInfo.mName;
		// The lists are cleared after the scalar fields and before the people and currency rows
		// are reloaded, so no row from an earlier trip stays.
		mAddTripComment = tempTripInfo.mComment;
		mAddTripStartTime = tempTripInfo.mStartTime;
		mAddTripEndTime = tempTripInfo.mEndTime;
		mAddTripCreatedTime = tempTripInfo.mDateCreated;

		mAddTripPeople.clear();
		mAddTripPeopleEmail.clear();
		mAddTripBudgets.clear();
		mAddTripCurrencies.clear();
		mAddTripRefLocalRate.clear();
		
		// Kept only until addToDataBase recomputes it from the start date.
		mAddTripStatus = tempTripInfo.mStatus;

		// People and emails are appended in step so index i refers to the same person in both
		// lists.
		ArrayList<PeopleInfo> tempPeopleList = mDBhelper.getPeopleInfoArrayList(db, mAddTrip_id);
		int size = tempPeopleList.size();
		// Update PeopleList
		for (int i = 0; i < size; i++) {
			mAddTripPeople.add(tempPeopleList.get(i).mName);
			mAddTripPeopleEmail.add(tempPeopleList.get(i).mEmail);
		}

		// Update Currencies, LocalExchangeRate, and Budget
		ArrayList<BudgetInfo> tempCurrList = mDBhelper.getCurrBudgetArrayList(db, mAddTrip_id);
		// Each budget row fills the budget, currency and rate lists at the same index.
		size = tempCurrList.size();
		for (int i = 0; i < size; i++) {
			mAddTripBudgets.add(tempCurrList.get(i).mBudget);
			mAddTripCurrencies.add(tempCurrList.get(i).mCurrency);
			mAddTripRefLocalRate.add(tempCurrList.get(i).mRef_local_rate);
		}
		
		db.close();

		// These ids are loaded but addToDataBase writes -1 for both.
		mGCalendar_ID = tempTripInfo.mGCalendar_id;
		mGCalEvent_ID = tempTripInfo.mGCalEvent_id;
		
		// Runs refresh rates since it might be different
		mWaitForIt = true;
		// Same start as after a download: clear pending checks, then run() once so the rates are
		// read from the database 6 seconds later.
		mHandlerTime.removeCallbacksAndMessages(null);
		check4CurrencyUpdate.run();
	}

	//Section for buttons
	public void onClickOnlyInPremium(View v) {
		// Button handler that only shows the "premium only" message.
		Toast.makeText(
				this,  
				R.string.Only_premium, 
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Hides the calendar hint and stores GONE, so onResume keeps it hidden on later visits.
	 */
	public void onClickRemoveHintCal(View v2) {
		mHintCalVisibility = View.GONE;
		mLayoutHintCal.setVisibility(mHintCalVisibility);	
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putInt("AddTripHintCalVisibility", mHintCalVisibility);
		editor.commit();
	}

	/**
	 * Handles both exit buttons, told apart by the view tag: "save" checks and stores the trip,
	 * any other tag just closes. The pending rate check is cancelled first in both cases.
	 */
	public void onClickExit(View v2) {
		mWaitForIt = false;
		mHandlerTime.removeCallbacksAndMessages(null);
		// The name and comment fields are looked up by the id constant that fits the current tab
		// layout.
		if (mIsBigScreen) {
			mAddTripEditTextTripName = (EditText) findViewById(ExpConst.ADDTRIPEDITTEXTNAME_ID2);
			mAddTripEditTextTripComment = (EditText) findViewById(ExpConst.ADDTRIPEDITTEXTCOMMENT_ID2);
		} else {
			mAddTripEditTextTripName = (EditText) findViewById(ExpConst.ADDTRIPEDITTEXTNAME_ID);
			mAddTripEditTextTripComment = (EditText) findViewById(ExpConst.ADDTRIPEDITTEXTCOMMENT_ID);
		}

		// The typed name is read before the tag check, so it reaches the static field even when
		// the user leaves without saving.
		mAddTripName = mAddTripEditTextTripName.getEditableText().toString();

		if (v2.getTag().equals("save")) {
			// Save pressed, check if need to add people

			String name = mAutoCompletePeople.getText().toString();
			// Save goes on only when the people field is empty or a single space; otherwise the
			// typed name is added first and the user must press save again.
			if (name.equals("") || name.equals(" ")) {
				// No pending person, check currency rates and trip name
				boolean weHaveAllCurrenciesRate = true;
				// Looks for any rate below -20: -30 (no rate) and -60 (download pending) block
				// saving, while -1 for the reference currency passes.
				for (int g = 0, size = mAddTripRefLocalRate.size(); g < size; g++) {
					if (mAddTripRefLocalRate.get(g) < -20) {
						weHaveAllCurrenciesRate = false;
					}
				}

				if (weHaveAllCurrenciesRate) {
					// An empty or single-space name sends the user back to the name page instead
					// of saving.
					if (mAddTripName.equals("") || mAddTripName.equals(" ")) {
						Toast.makeText(this, R.string.Trip_name_empty,
								Toast.LENGTH_LONG).show();
						mPager.setCurrentItem(mPageName);
					} else { // Add trip to database
						mAddTripComment = mAddTripEditTextTripComment.getEditableText().toString();
						//If no startTime have been registered but endtime has, userwanted one day
						if (mAddTripStartTime < 10 && mAddTripEndTime > 10) {
							// A trip with only an end date is stored with both dates cleared.
							mAddTripStartTime = 0;
							mAddTripEndTime = 0;
						}
						// addToDataBase clears the shared fields, so finish() must come after it.
						addToDataBase();
						finish();
					}
				} else {
					Toast.makeText(this, R.string.no_all_currencies,
							Toast.LENGTH_LONG).show();
					mPager.setCurrentItem(mPageCurrencies);
				}
			} else {
				//Pressed save button but there is still some people string to be added
				mPager.setCurrentItem(mPagePeople); // Page set to add people
				// Moves to the people page and adds the typed name, then reports it; the trip is
				// not saved on this press.
				addPersonToTrip();
				Toast.makeText(	this, 
						name + " " + getResources().getString(R.string.added_to_trip), 
						Toast.LENGTH_LONG).show();
			}

		} else {
			// SAVE WAS NOT PRESSED
			finish();
		} 

	}// onClickExit

	/**
	 * Handles the calendar buttons by tag: "reset" clears both dates, while "starttime" and
	 * "endtime" move the displayed month to that date. Every tag then redraws the buttons and
	 * rebuilds the time page.
	 */
	public void onClickGoToCalendar(View v) {
		String tag = v.getTag().toString();
		if (tag.equals("reset")) {
			mAddTripEndTime = 0;
			mAddTripStartTime = 0;
		} else if (tag.equals("starttime")) {
			mAddTripDisplayTime = mAddTripStartTime;
		} else if (tag.equals("endtime")) {
			mAddTripDisplayTime = mAddTripEndTime;
		}
		// Buttons are redrawn before the rebuild, so their clickable state matches the new display
		// month.
		updateTheTimeButtons();
		mUpdatePageNumber[mPageTime] = true;
		mPagerAdapter.notifyDataSetChanged();
	}

	public void onClickTab(View v) {
		// The tag is the page index set in getLayoutIDs; a value outside the tabs is ignored.
		int pos = Integer.parseInt(v.getTag().toString());
		if (pos >= 0 && pos < TAB_NAMES.length) {
			ResetToggleButtonsButOne(pos);
			mPager.setCurrentItem(pos);
		}
	}

	public void onClickAddTripPeople(View v) {
		addPersonToTrip();
	}

	/**
	 * Adds the typed name with an email looked up by getEmailAccountFromName, or shows an error
	 * when the field is empty or a single space. Either way the field is cleared.
	 */
	private void addPersonToTrip() {
		String name = mAutoCompletePeople.getText().toString();
		if (name.equals("") || name.equals(" ")) {
			Toast.makeText(this, R.string.Name_empty, Toast.LENGTH_LONG).show();
		} else {
			// Name and email are appended together so the two people lists keep the same index.
			mAddTripPeople.add(name);
			mAddTripPeopleEmail.add(getEmailAccountFromName(name));
			mUpdatePageNumber[mPagePeople] = true;
			mPagerAdapter.notifyDataSetChanged();
		}
		mAutoCompletePeople.setText(""); // Clean edit text
	}
	
	/**
	 * Reads the display names of contacts in visible groups that have a phone number, sorted by
	 * localized name, for the people autocomplete. A null cursor gives an empty list.
	 */
	private ArrayList<String> getContactsList() {
		ArrayList<String> contactlist = new ArrayList<String>();
		contactlist.clear();
		Cursor cursor = null;
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] {
			ContactsContract.Contacts.DISPLAY_NAME, };
		String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP
			+ " = '" + ("1") + "'";
		String[] selectionArgs = null;
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
			+ " COLLATE LOCALIZED ASC";

		// The phone-number filter is joined to the visible-group selection with AND, so both must
		// hold.
		cursor = getContentResolver().query(
		uri, 
		projection, 
		selection + " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER+ "=1", 
		selectionArgs, 
		sortOrder);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					contactlist.add(name);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return contactlist;
	}

	/**
	 * Finds an email for a name in this order: the literal "None" gives "None"; the user's own
	 * name gives the account from the settings; then the trip people in the database; then the
	 * first email of the first contact with exactly that display name. If none of these finds one,
	 * the result is "None".
	 */
	private String getEmailAccountFromName(String name) {
		String email = "None";
		if (name.equals("None")) {
			email = "None";
		} else {
			if (name.equals(mGlobalSettings.mUserName)) {
				email = mGlobalSettings.mEmailAccount;
			} else {
				//Try to find the mail on trippeople
				ExpDataBase mDBhelper = new ExpDataBase(this);
				// The database lookup answers "None" when the name is unknown, which sends the
				// search on to the contacts.
				SQLiteDatabase db = mDBhelper.getReadableDatabase();
				email = mDBhelper.getEmailAccountfromName(db, name);
				db.close();
				
				//If not looks for it in contacts
				if (email.equals("None")) {
					// Two queries: the first finds the contact id by exact display name, the
					// second reads that contact's email rows by id.
					ContentResolver cr = getContentResolver();
				    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, 
				    new String[]{ContactsContract.Contacts._ID}, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null);
				    if (cur != null) {
					    if (cur.moveToFirst()) {
					        String contactId = cur.getString(0);
					        if (contactId != null) {
					            Cursor mailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
					            new String[]{ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
					            if (mailCur != null) {
					                if (mailCur.moveToFirst()) {
					                    // Only the first email row is used when the contact has
					                    // several.
					                    email = mailCur.getString(0);
					                }
					                mailCur.close();
					            }
					        }
					    }
					    cur.close();
				    }
				}
			}
		}
		return email;

	}// getEmailfromName

	/**
	 * Removes the row at position from the currency or people lists and returns the removed item
	 * to the suggestions. The last remaining currency or person is never removed, so a trip always
	 * keeps at least one of each.
	 */
	@Override
	public void onRemoveCurrPeople(int PageNumber, int position) {
		boolean update = false;

		switch (PageNumber) {
		case ExpConst.ADDTRIPTAB_CURRBUDGETS:
			// The currency, budget and rate lists are removed at the same index so they stay
			// aligned.
			if (mAddTripCurrencies.size() > 1) {
				update = true;
				String temp = mAddTripCurrencies.get(position);
				mAddTripCurrencies.remove(position);
				mAddTripBudgets.remove(position);
				mAddTripRefLocalRate.remove(position);
				mAddTripSuggestedCurrency.add(temp);
				//Forces Update of pager
				mUpdatePageNumber[mPageCurrencies] = true;
			}
			break;
		case ExpConst.ADDTRIPTAB_PEOPLE:
			// People and emails are removed together for the same reason.
			if (mAddTripPeople.size() > 1) {
				update = true;
				String temp = mAddTripPeople.get(position);
				mAddTripPeople.remove(position);
				mAddTripPeopleEmail.remove(position);
				mAddTripSuggestedPeople.add(temp);
				//Forces Update of pager
				mUpdatePageNumber[mPagePeople] = true;
			}
			break;
		}
		// The adapter is only notified when a row was actually removed.
		if (update) {
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stores a budget typed on the currency page at the same index as its currency; other pages
	 * are ignored.
	 */
	@Override
	public void onAddBudget(int PageNumber, int position, float quantity) {
		switch (PageNumber) {
		case ExpConst.ADDTRIPTAB_CURRBUDGETS:
			mAddTripBudgets.set(position, quantity);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Applies a date picked on the time page, or a navigation request, then redraws the date
	 * buttons and rebuilds the time page. Start and end are kept in order by swapping when the new
	 * date would put them out of order.
	 */
	@Override
	public void onChangeGetTimeFromCalendar(int pageNumber, long timeStamp, int code) {
		boolean update = false;
		
		switch (code) {
			case ExpConst.FRAGMET_REQUEST_STARTTIME:
				// Takes the date as the start when it is between 1000 ms and the end, or when no
				// end is set. Otherwise the old end becomes the start and the new date the end;
				// for example with an end on the 10th, picking a start on the 15th gives start
				// 10th and end 15th.
				if (timeStamp <= mAddTripEndTime && timeStamp >= 1000 || mAddTripEndTime <= 1000) {
					mAddTripStartTime = timeStamp;
				} else {
					mAddTripStartTime = mAddTripEndTime;
					mAddTripEndTime = timeStamp;
				}
				update = true;
			break;
			case ExpConst.FRAGMET_REQUEST_ENDTIME:
				// With no start set, or a date before the start, the old start moves to the end
				// and the new date becomes the start. So with nothing set, picking an end on the
				// 5th gives start 5th and end 0, and the first date chosen always becomes the
				// start.
				if (timeStamp < mAddTripStartTime && timeStamp > 1000 || mAddTripStartTime < 1000) {
					mAddTripEndTime = mAddTripStartTime;
					mAddTripStartTime = timeStamp;
				} else {
					mAddTripEndTime = timeStamp;
				}
				update = true;
			break;
			// Only moves the month on display; the trip dates do not change.
			case ExpConst.FRAGMET_REQUEST_DISPLAYTIME:
				mAddTripDisplayTime = timeStamp;
				update = true;
			break;
			// Clears both dates, which makes updateTheTimeButtons hide the panel.
			case ExpConst.FRAGMET_REQUEST_CLEARTIME:
				mAddTripEndTime = 0;
				mAddTripStartTime = 0;
				update = true;
			break;
			// Falls back to the end date when no start is set (10 or less); going to the end time
			// does the reverse.
			case ExpConst.FRAGMET_REQUEST_GOTOSTARTTIME:
				if (mAddTripStartTime > 10) {
					mAddTripDisplayTime = mAddTripStartTime;
					update = true;
				} else if (mAddTripEndTime > 10){
					mAddTripDisplayTime = mAddTripEndTime;
					update = true;
				}
			 break;
			case ExpConst.FRAGMET_REQUEST_GOTOENDTIME:
				if (mAddTripEndTime > 10) {
					mAddTripDisplayTime = mAddTripEndTime;
					update = true;
				} else if (mAddTripStartTime > 10) {
					mAddTripDisplayTime = mAddTripStartTime;
					update = true;
				}
			break;
			// Unknown codes change nothing and skip the redraw.
			default: update = false;
		}
		
		// One redraw serves every case that changed a value.
		if (update) {
			updateTheTimeButtons();
			mUpdatePageNumber[mPageTime] = true;
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Opens the dialog for the tapped row: a rate dialog for a currency, or an email dialog for a
	 * person. Each dialog reports back through its listener class below with the same position.
	 */
	@Override
	public void onEmailCurrRateDialog(int PageNumber, int position) {
		switch (PageNumber) {
			case ExpConst.ADDTRIPTAB_CURRBUDGETS: // Currency Rate Dialog if only currency is selected
				AddCurrencyRateDialog currDialog;
				// The dialog gets the row's currency, the reference currency and the row index,
				// which it returns to onChangeCurrencyRateListener.
				currDialog = new AddCurrencyRateDialog(this, mAddTripCurrencies.get(position), mAddTripRefCurrency, position,
						new onChangeCurrencyRateListener());
				currDialog.show();
				break;
			case ExpConst.ADDTRIPTAB_PEOPLE: // Email Dialog if only people is selected
				AddEmailDialog emailDialog;
				// The dialog starts from the person's current email and name.
				emailDialog = new AddEmailDialog(this, 
						mAddTripPeopleEmail.get(position), 
						mAddTripPeople.get(position), 
						position, 
						new onChangeEmailListener());
				emailDialog.show();
				break;
		}
	}
	
	/**
	 * Moves a tapped suggestion at position into the trip, keeping the parallel lists aligned, and
	 * rebuilds the page that changed.
	 */
	@Override
	public void onAddCurrPeople(int PageNumber, int position) {
		boolean update = false;

		switch (PageNumber) {
			case ExpConst.ADDTRIPTAB_CURRBUDGETS:
				// The suggestion is taken out of the suggestion list so it cannot be added twice.
				String temp = mAddTripSuggestedCurrency.get(position);
				mAddTripSuggestedCurrency.remove(position);
				mAddTripCurrencies.add(temp);
				mAddTripBudgets.add(0f);
				update = true;
				mUpdatePageNumber[mPageCurrencies] = true;
				// Get Currency rate from DataBase or -30 otherwise
				ExpDataBase mDBhelper = new ExpDataBase(this);
				// Looks up a stored rate for the new currency to the reference currency.
				SQLiteDatabase db = mDBhelper.getReadableDatabase();
				float rate = mDBhelper.getCurrencyRate(db, 
						temp,
						mAddTripRefCurrency);
				db.close();
				// Unlike the autocomplete path, no download is started here; a missing rate gets
				// -30 at once and blocks saving until a rate is given.
				mAddTripRefLocalRate.add(rate >= 0 ? rate : -30);
			break;
			case ExpConst.ADDTRIPTAB_PEOPLE:
				// The person's email is found the same way as for a typed name.
				String temp2 = mAddTripSuggestedPeople.get(position);
				mAddTripSuggestedPeople.remove(position);
				mAddTripPeople.add(temp2);
				mAddTripPeopleEmail.add(getEmailAccountFromName(temp2));
				update = true;
				mUpdatePageNumber[mPagePeople] = true;
			break;
		}
		if (update) {
			mPagerAdapter.notifyDataSetChanged();
		}
	}	
	
	/**
	 * Writes the trip row, then replaces its people and currency rows, updates currency popularity
	 * counters and resets the shared fields. It is called from onClickExit only after the name and
	 * rate checks pass.
	 */
	private void addToDataBase() {
		long tempAddTrip_id;
		// An id of -1 asks the database helper to insert a new trip.
		if(mIsaNewTrip) {
			tempAddTrip_id = -1;
		} else {
			tempAddTrip_id = mAddTrip_id;
		}
		
		// A start date later than the moment the screen opened marks the trip as waiting;
		// otherwise it is active, which includes trips with no start date.
		if (mAddTripStartTime > mCurrentTime) {
			mAddTripStatus = ExpConst.TRIP_STATUS_WAITINGFORACTIVATION;
		} else {
			mAddTripStatus = ExpConst.TRIP_STATUS_ACTIVE;
		}
		// The trip is always stored with -1 for both calendar ids.
		mGCalendar_ID = -1;
		mGCalEvent_ID = -1;
		
		// Most numeric fields start at 0 and the source is "local"; the reference currency comes
		// from the global settings, not from the trip's own field.
		TripInfo mTrip = new TripInfo(
				tempAddTrip_id, 
				mAddTripName, 
				mAddTripCurrencies.size(), //auxInt1 = ncurrencies
				mAddTripPeople.size(),  ////auxInt2 = npeople
				0, 
				0, 
				0, 
				0, 
				0,
				0f, 
				mGlobalSettings.mRefCurrency, 
				0, 
				mAddTripCreatedTime, 
				mAddTripStartTime, 
				mAddTripEndTime, 
				"local", 
				0, 
				mAddTripComment, 
				mAddTripStatus, 
				mGCalendar_ID, 
				mGCalEvent_ID);
		
		// One writable connection serves every write below and is closed once at the end.
		ExpDataBase mDBhelper = new ExpDataBase(this);
		SQLiteDatabase db = mDBhelper.getWritableDatabase();
		// The id of the inserted or updated row, so a trip named like another keeps its own
		// people and currencies. A negative id skips writing them and shows DB_error.
		tempAddTrip_id = mDBhelper.addorUpdateToTripsDB(this, db, mTrip);

		// Remove all people and currencies with trip_id
		if (tempAddTrip_id >= 0) {
			// For an existing trip the old people and currency rows are deleted first, so the
			// loops below write the full current lists without duplicates.
			if(!mIsaNewTrip) {
				mDBhelper.removePeopleCurrenciesfromTrip(db, tempAddTrip_id);
			}
			
			// Start by updating Address of people
			for (int i = 0, size = mAddTripPeople.size(); i < size; i++) {
				// People and emails are read at the same index, which relies on the two lists
				// staying aligned.
				mDBhelper.addToPeople(	
						db, 
						mAddTripPeople.get(i), 
						mAddTripPeopleEmail.get(i), 
						tempAddTrip_id);
			}

			// Start by updating Address of currencies and budgets
			for (int i = 0, size = mAddTripCurrencies.size(); i < size; i++) {
				// Each currency is written with its budget at the same index.
				mDBhelper.addToCurrBudgets(
						db, 
						mAddTripCurrencies.get(i), 
						mAddTripBudgets.get(i),
						0, // Aux for extra budgets is 0 unused
						tempAddTrip_id);
			}

			// After the currency rows are rewritten, expenses in a currency no longer on the trip
			// are removed.
			if(!mIsaNewTrip) {
				mDBhelper.removeAnyExpenseWithRemovedCurrency(db, tempAddTrip_id);
			}
		} else {
			Toast.makeText(this, R.string.DB_error, Toast.LENGTH_SHORT).show();
		}

		// Update counters for currency popularity
		for (int i = 0, size = mAddTripCurrencies.size(); i < size; i++) {
			// Bumps each selected currency's popularity counter; the false flag selects increase,
			// not reset.
			mDBhelper.increaseorResetCurrencyCounter(
					db, 
					mAddTripCurrencies.get(i), 
					false);
		}
		
		// Close database and enter zero/clean values into mAddTrip variables
		db.close();
		// The fields are static and would otherwise carry this trip into the next run of the
		// screen.
		mAddTripBudgets.clear();
		mAddTripComment = "";
		mAddTripName = ""; 
		mAddTripCurrencies.clear();
		mAddTripRefLocalRate.clear();
		mAddTripPeople.clear();
		mAddTripCalendarIDS.clear();
		mAddTripCalendarName.clear();
		mAddTripStartTime = 0;
		mAddTripEndTime = 0;
		mAddTripStatus = ExpConst.TRIP_STATUS_ACTIVE;
	}

	/**
	 * Builds two slide animations: mRightOpen moves a view in from one width to the right over 400
	 * ms, and mRightClose moves it down by its own height over 300 ms.
	 */
	private void defineAnimations() {
		// Arguments come in pairs of type and value, for start x, end x, start y and end y, each
		// relative to the view's own size.
		mRightOpen = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				1f, //From xDelta
				Animation.RELATIVE_TO_SELF,
				0f, //To xDelta
				Animation.RELATIVE_TO_SELF,
				0f, //From yDelta
				Animation.RELATIVE_TO_SELF,
				0f); //To yDelta
		
		mRightClose = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				0f, //From xDelta
				Animation.RELATIVE_TO_SELF,
				0f, //To xDelta
				Animation.RELATIVE_TO_SELF,
				0f, //From yDelta
				Animation.RELATIVE_TO_SELF,
				1f); //To yDelta

		// Durations are in milliseconds.
		mRightClose.setDuration(300);
		mRightOpen.setDuration(400);
	}

	/**
	 * Supplies one TripFragment per tab. Pages are only rebuilt when their flag in
	 * mUpdatePageNumber is set, which lets one page refresh without rebuilding the others.
	 */
	class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
		// Titles come from TAB_NAMES, upper-cased. Positions stay below getCount, so the modulo
		// keeps them unchanged.
		return TAB_NAMES[position % TAB_NAMES.length].toUpperCase();
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment is created with its tab index as its page number, which
			// getItemPosition later reads back.
			return TripFragment.newInstance(position % TAB_NAMES.length);
		}

		@Override
		public int getCount() {
			return TAB_NAMES.length;
		}

		/**
		 * Returns POSITION_NONE once for a flagged page, so the pager replaces that fragment, and
		 * clears the flag. An unflagged page keeps its position and is not recreated.
		 */
		@Override
		public int getItemPosition(Object object) {
		    TripFragment fragment = (TripFragment) object;
		    int pagenumber = fragment.mPageNumber;
		    int position = pagenumber;
		    // The fragment's page number indexes the flag array directly, so it must stay below
		    // the array's five entries.
		    if (mUpdatePageNumber[pagenumber]) {
				mUpdatePageNumber[pagenumber] = false;
		    	position = POSITION_NONE;
		    } 
		    return position;
		}
	}
	
	/**
	 * Receives the rate entered in the currency dialog. Only a rate above 0 is stored; zero or a
	 * negative value changes nothing.
	 */
	private class onChangeCurrencyRateListener implements AddCurrencyRateDialog.ReadyListener {
		@Override
		public void ready(int position, Float newrate) {
			// A positive rate is stored for the pair of reference currency and row currency, then
			// every trip rate is reloaded from the database.
			if (newrate > 0) {
				ExpDataBase mDBhelper = new ExpDataBase(getApplicationContext());
				SQLiteDatabase db = mDBhelper.getWritableDatabase();
				// Stored by currency pair, not by trip, so other trips reading this pair see the
				// new rate.
				mDBhelper.addCurrencyRate(db, 
						mAddTripRefCurrency, 
						mAddTripCurrencies.get(position), 
						newrate, 
						1);
				db.close();

				// Now updates currency rates
				getCurrencyRatesfromDB();
				// getCurrencyRatesfromDB already flagged and notified the page; this repeats the
				// same request.
				mUpdatePageNumber[mPageCurrencies] = true;
				mPagerAdapter.notifyDataSetChanged();
			}
		}
	}// Onchangecurrencyrate - AddCurrencyRateDialog.ReadyListener
	
	/**
	 * Receives the edited email from the email dialog and stores it at the same index as its
	 * person, then rebuilds the people page.
	 */
	private class onChangeEmailListener implements AddEmailDialog.ReadyListener {
		@Override
		public void ready(int position, String newEmail) {
			// Set the person's email to the new value
			mAddTripPeopleEmail.set(position, newEmail);
			// No check is made on the new value before it is stored.
			mUpdatePageNumber[mPagePeople] = true;
			mPagerAdapter.notifyDataSetChanged();
		}
	}// on change email listener

	/**
	 * Reloads the rate of every non-reference currency from the database, replacing markers such
	 * as -60 with the stored rate or with -30 when none exists. It is run by the delayed check and
	 * after a rate is entered by hand.
	 */
	private void getCurrencyRatesfromDB() {
		// Update the conversion rate of currencies -1 = reference currency
		for (int i = 0, size = mAddTripCurrencies.size(); i < size; i++) {
			String temp = mAddTripCurrencies.get(i);
			// The reference currency keeps its -1 marker and is never looked up.
			if (!temp.equals(mAddTripRefCurrency)) {
				ExpDataBase mDBhelper = new ExpDataBase(getApplicationContext());
				float rate = -30;
				SQLiteDatabase db = mDBhelper.getReadableDatabase();
				rate = mDBhelper.getCurrencyRate(db, 
						temp,
						mAddTripRefCurrency);
				db.close();
				// A stored rate of 0 or more is taken as is; anything below 0 becomes -30, which
				// blocks saving.
				mAddTripRefLocalRate.set(i, rate >= 0 ? rate : -30);
			}
		}

		// Now updates currency list
		mUpdatePageNumber[mPageCurrencies] = true;
		// Rebuilds the currency page so the rows show the refreshed rates.
		mPagerAdapter.notifyDataSetChanged();
	}
}
