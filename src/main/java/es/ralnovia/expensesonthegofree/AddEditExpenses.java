/*
 * Drives the screen for entering a new expense or income of a trip, or for editing a stored one,
 * and writes the result to the database on save. onCreate reads the trip and expense context from
 * the intent extras and the database, builds the category panels, people toggles and currency
 * buttons, then fills the fields from the stored expense, from an item list, or from the device
 * location. The keypad builds the amount from an integer part plus up to three typed decimal
 * digits, and updateExpensesTextViews multiplies it by the tip, card fee and discount factors and
 * by the exchange rate. Pictures, location lookup, voice input, time and extras editing each
 * return through activity results, an AsyncTask or dialog callbacks that update the shared fields.
 * The last currency, last person, extras percentages and hint flags are written to the activity's
 * preferences on pause and read back on resume.
 */
package es.ralnovia.expensesonthegofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tappx.ads.exchange.TAPPXAdView;
import com.tappx.ads.exchange.Utils;

import es.ralnovia.expensesonthegofree.adapter.CatSubCatPanels;
import es.ralnovia.expensesonthegofree.dialog.ChangeTimeDialog;
import es.ralnovia.expensesonthegofree.dialog.HelpExpensesDialog;
import es.ralnovia.expensesonthegofree.dialog.ModifyExtrasDialog;
import es.ralnovia.expensesonthegofree.dialog.ShowPictureDialog;
import es.ralnovia.expensesonthegofree.info.ExpenseInfo;
import es.ralnovia.expensesonthegofree.info.GlobalSettingsInfo;
import es.ralnovia.expensesonthegofree.info.PeopleInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * All editing state lives in fields of this activity: mInputNumber is the typed amount before
 * extras, and mResultLocalCurrency and mResultRefCurrency are derived from it each time
 * updateExpensesTextViews runs.
 */
public class AddEditExpenses extends Activity {
	//CODES REQUEST
	static private final int 	ACT_SELECT_IMG_CODE = 100, 
								ACT_TAKE_IMG_CODE = 200,
								ACT_RESULT_SPEECH = 2750;
	
	/**
	 * Loaded once in onCreate; supplies the reference currency, the picture folder and the date
	 * and hour formats used for the time label.
	 */
	private GlobalSettingsInfo mGlobalSettings;
	/**
	 * The activity itself, kept so the background location task can reach the location service and
	 * build a Geocoder.
	 */
	private Context mCtxt = this;
	
	//CONTEXT
	private long mTrip_id, mExpense_id;
	/**
	 * Localized label placed before the total that is shown when extras apply.
	 */
	private String mTotalString;
	/**
	 * Expense time in milliseconds; 0 means unset, and getDateAndUpdateDateTextView then replaces
	 * it with the current time.
	 */
	private long mTimeStamp = 0;
	private Calendar  mCalendar;
	/**
	 * mInputNumber is the positive amount typed on the keypad before extras; the local result is
	 * mInputNumber times the three applied factors, and the reference result is that times
	 * mRef_Local_rate.
	 */
	private float mInputNumber, mResultLocalCurrency = 0, mResultRefCurrency = 0;
	/**
	 * The local places limit how many decimal digits the keypad accepts and how the total is
	 * shown; the reference places fix the digits of the converted value.
	 */
	private int mLocalCurrencyDecimalPlaces = 2, mRefCurrencyDecimalPlaces = 2;
	/**
	 * Factors currently in effect, 1.0 meaning the extra is off; their product scales the typed
	 * amount.
	 */
	private float mTipApplied = 1.0f, mCreditCardFeeApplied = 1.0f, mDiscountApplied = 1.0f;
	/**
	 * Configured factors, for example 1.10 for a tip of +10% and 0.90 for a discount of -10%;
	 * onResume replaces them with the stored preferences.
	 */
	private float mTip = 1.10f, mCreditCardFee = 1.30f, mDiscount = 0.90f;
	/**
	 * Integer part of the typed amount, built one keypad digit at a time.
	 */
	private long mEntero = 0;
	/**
	 * Typed decimal digits: mMantisa1 holds tenths, mMantisa2 hundredths and mMantisa3
	 * thousandths, and mMantisaDigits counts how many of them have been typed, from 0 to 3.
	 */
	private int mMantisaDigits = 0, mMantisa1 = 0, mMantisa2 = 0, mMantisa3 = 0;
	/**
	 * Becomes true once the dot key is accepted; from then on digit keys fill the decimal places
	 * instead of the integer part.
	 */
	private boolean mExpenseIsFloat = false;
	/**
	 * Drawable resource id of the chosen category icon, -1 when none; a value above 0 in the
	 * intent marks a launch from an item list.
	 */
	private int mCategoryIconID = -1;
	/**
	 * The literal "None" marks an empty value in these strings and in most string fields of the
	 * screen.
	 */
	private String mCategory = "None", mSubCategory = "None", mRefCurrency = "None", mLocalCurrency = "None";
	private String mComment = "";
	
	//FLAGS FOR HELPS
	private boolean 	mShowAudioHint = true, 
						mShowLocHint = true,
						mShowIncomeHint = true,
						mShowCurrencyHint = true,
						mShowPicHint = true,
						mShowCatHint = true,
						mShowTabHint = true;
	
	//GETTING EXTRA DATA
	private long 	mGCalendar_ID = -1,
					mGCalEvent_ID = -1;
	/**
	 * mRef_Local_rate converts a local amount into the reference currency by multiplication;
	 * coordinates of exactly 0 and 0 are treated as no location.
	 */
	private float mRef_Local_rate = 1, mLatitude = 0, mLongitude = 0;
	/**
	 * True while a GetLocationBack task is running; the refresh or remove location button does
	 * nothing during that time.
	 */
	private boolean mReadingLoc = false;
	/**
	 * Time zone id saved with the expense; it stays "None" until getDateAndUpdateDateTextView
	 * fills in the device zone.
	 */
	private String mTimeZone = "None", mLocCountry = "None", mLocCity = "None", mLocAddress = "None";
	/**
	 * The trip list holds the trip's budget currencies, and its first entry becomes the initial
	 * local currency; the important list starts with the same entries and then gets the suggested
	 * currencies that are not already in it.
	 */
	private ArrayList<String> mListofTripCurrencies = new ArrayList<String>(), 
							  mListofImportantCurrencies = new ArrayList<String>();
	
	//PEOPLE OPTIONS
	private ArrayList<PeopleInfo> mPeopleInfoList = new ArrayList<PeopleInfo>();
	/**
	 * Names in the same order as mPeopleInfoList; a person's index here is also the tag of that
	 * person's toggle button.
	 */
	private ArrayList<String> mPeopleNameList  = new ArrayList<String>();
	
	/**
	 * Remembers whether the comment box had text, so the comment button icon and animation change
	 * only when the box goes from empty to filled or back.
	 */
	private boolean mEditTextCommentIsFilled = false;
	/**
	 * Set once a picture has been decoded and its scaled copy written to mPicTempFile; on save
	 * that temp file is re-encoded into mPictureFilename.
	 */
	private boolean mThereIsPicture = false;
	/**
	 * mPicTempFile is the scaled working copy in the picture folder, and mPictureFilename is the
	 * final path stored with the expense.
	 */
	private String mPictureFilename = "None", mPicTempFile = "None";
	/**
	 * Content uri the camera writes into; onActivityResult queries it to find the file path and
	 * the media row id.
	 */
	private Uri mUriPicture;
	/**
	 * Shortcut mode from the launching intent; it is reset to nothing once the camera or the
	 * recognizer returns a result, so a later cancel no longer closes the screen.
	 */
	private int mShortCutExpense = ExpConst.ADDEXPENSENOTHING;
	
	//LAYOUT OBJECTS
	private LinearLayout 	mLayoutLocation, mLayoutWriteComment, mLayoutExtrasText, 
							mLayoutUseCamera, mLayoutCategoriesPanels, 
							mLayoutShowCurrencies, mLayoutCurrenciesButton1, mLayoutCurrenciesButton2, 
							mLayoutHorizontalPeople, mLayoutSelectPeople;
	/**
	 * One toggle per person, indexed like mPeopleNameList.
	 */
	private ToggleButton[]	mButtonPeopleList;
	/**
	 * Scrolled to its right end each time the currency panel finishes opening.
	 */
	private HorizontalScrollView mScrollViewCurrencyButtons;
	private TextView 	mTextViewLatLong, mTextViewRefResult,
						mTextViewSelectCategory, mTextViewDisplayExpense, mTextViewInputNumber;
	private EditText 	mEditTextCountry, mEditTextCity, mEditTextComment;
	private Bitmap 		mImageBitmap;
	private Button 	mButtonExpCurrency, mButtonEditCreditCard, mButtonEditDiscount, 
					mButtonEditTip, mButtonSelectSubCategory, mButtonCurrentTime;
	/**
	 * One button per entry of mListofImportantCurrencies, with the same index.
	 */
	private Button[] mButtonCurrList;
	private ToggleButton 	mButtonDiscount, mButtonCreditCard, mButtonTip, 
					mButtonShowCommentLayout, mButtonShowLocationLayout, 
							mButtonExpenseIncome, mButtonShowPictureLayout, 
							mButtonShowPeopleLayout;
	private ImageButton mButtonRefreshRemoveLoc, mButtonAddPicture, mButtonSelectPicture, mButtonRemovePicture;
	private ImageView 	mImageViewShowPicture, mImageButtonSelectCategory;
	private ProgressBar mProgressLatLong;
	/**
	 * Number of people of the trip, taken from mPeopleNameList.
	 */
	private int mNumberOfPeople;

	
	
	/**
	 * Banner created only when a network is available, so it can be null; onDestroy releases it.
	 */
	private TAPPXAdView mAdBanner;

	/**
	 * The order of steps matters: views are looked up first, the click listeners exist before the
	 * category panels receive them, people and currencies are loaded before the first trip
	 * currency is read, and the calendar exists before the picture name stamp is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_addeditexpenses);
		
		//GET THE PASSED INFO
		Bundle extras = getIntent().getExtras();
		// The expense id is above 0 when an existing expense is edited; the other extras carry the
		// shortcut mode and the item list's category, subcategory, icon and comment.
		mTrip_id = extras.getLong("PutAddExpenseinTrip_ID");
		mExpense_id = extras.getLong("PutAddExpenseinExpense_ID");
		mShortCutExpense = extras.getInt("ShortCutEditExpense");
		mCategoryIconID = extras.getInt("PutAddExpenseIcon_ID");
		mCategory = extras.getString("PutAddExpenseCategory");
		mSubCategory = extras.getString("PutAddExpenseSubcategory");
		mComment = extras.getString("PutAddExpenseComment");	
		mTotalString = getResources().getString(R.string.Total);
		
		//GET INFO FROM DATABASE
		ExpDataBase dbHelper = new ExpDataBase(this);
        // One readable connection is shared by the calls below and by the people and currency
        // population, and is closed once those are done.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
		mGlobalSettings = dbHelper.getGlobalSettings(db);
		mRefCurrency = mGlobalSettings.mRefCurrency;
		// The trip's calendar id; getExpenseInfofromID later overwrites it with the value stored
		// in the expense.
		mGCalendar_ID = dbHelper.getTripInfoFromNameorID(db, "no", mTrip_id).mGCalendar_id;	
		
		//GET A POINTER TO ALL ITEMS IN THIS LAYOUT
		getLayoutIDs();
		
		//DEFINE ALL THE ANIMATIONS OR OBJECT MOVEMENTS
		defineAnimations();
		// Must run before the CatSubCatPanels is created, because the panels receive these
		// listener fields and would get null otherwise.
		defineOnClickListeners();
		
        //DEFINE SOME TEXT BOXES
		updateExpensesTextViews();
		
		//ADD THE CATEGORIES AND SUBCATEGORIES FOR THE USER
		mCatSubCategoriesPanels = new CatSubCatPanels(this, mSelectCatClickListener, 
													  mSelectSubCatClickListener, 
													  null, mHideCatListener);
		// The panels' own view is placed inside the layout reserved for categories.
		mLayoutCategoriesPanels.addView(mCatSubCategoriesPanels.mConvertView);
		
        //POPULATE THE BUTTON THAT ALLOWS TO SELECT A PERSON
        populateThePeopleButtons(db, dbHelper);
        
        //POPULATE THE CURRENCIES
        populateCurrencyButtons(db, dbHelper);
        
        // Closed only after both population calls, which need the open connection.
        db.close();
		
        //INITIALLY PICK THE CURRENCY OF THE FIRST EXPENSE BUDGET OF THIS TRIP
		mLocalCurrency = mListofTripCurrencies.get(0); 
		
		//CURRENT TIME
		getDateAndUpdateDateTextView();
		
		String date_string = "";
		// Each calendar field is zero-padded to a fixed width, giving a 14-digit stamp that is
		// used only in the name of a new picture file.
		date_string = String.format("%04d%02d%02d%02d%02d%02d", 
									mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
									mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.HOUR), 
									mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND));
		
		//POPULATE THE EXPENSE FROM NOTHING/PREVIOUS ONE OR ITEM LIST
		mPicTempFile = mGlobalSettings.mImg_Path + File.separator + "tempPic.jpg";
		// A leftover temp picture from an earlier session is deleted before any data is loaded, so
		// it cannot be saved with this expense.
		removeFile(mPicTempFile);
		// Three starting modes: edit an existing expense, start from an item list entry, or start
		// empty and look up the device location.
		if (mExpense_id > 0) {
			//POPULATE INFO PREVIOUS EXPENSE
			getExpenseInfofromID();
		} else if (mCategoryIconID > 0) {
			//POPULATE INFO ITEM LIST
			getExpenseInfofromItemList();
		} else {
			//GET LOCATION INFO
			mReadingLoc = true;
			// Zero coordinates tell GetLocationBack to ask the location manager for the last known
			// position.
			Float a1[] = new Float[2]; a1[0] = 0f; a1[1] = 0f;
			GetLocationBack g = new GetLocationBack();
			g.execute(a1);
		}
		
		// A new or pictureless expense gets a fresh file name; an edited expense with a picture
		// keeps the stored path set in getExpenseInfofromID.
		if (!mThereIsPicture) {
			mPictureFilename = mGlobalSettings.mImg_Path + File.separator + "img_" + date_string + ".jpg";
		}
		
		// The photo shortcut opens the camera at once and the micro shortcut starts voice input.
		// Cancelling either closes the screen in onActivityResult.
		if (mShortCutExpense == ExpConst.ADDEXPENSEPHOTO) {
			// The camera panel is opened and its toggle checked before the camera starts, so the
			// thumbnail is in view when the camera returns.
			mLayoutUseCamera.setVisibility(View.VISIBLE);
			mButtonShowPictureLayout.setChecked(true);
			takePicture();
		} else if (mShortCutExpense == ExpConst.ADDEXPENSEMICRO) {
			launchVoiceRecognition(); 
		}
		
	}
	
	/**
	 * The first back press closes whichever panel is open; only when none is open is the temp
	 * picture deleted and the screen closed without saving.
	 */
	@Override
	public void onBackPressed() {
		if (!anyExtraLayoutIsVisibleCloseIt()) {
			//DELETE TEMPORAL PICTURE
			removeFile(mPicTempFile);
			finish();
		}
	}
	
	/**
	 * Releases the banner, which exists only when a network was available in getLayoutIDs.
	 */
	@Override
	protected void onDestroy() {
		if (mAdBanner != null)
			mAdBanner.destroy();
		super.onDestroy();
	}
	
	/**
	 * Saving on pause and reloading on resume keeps these values across the camera, gallery and
	 * recognizer round trips as well as across launches of the screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		setSharedPreferences();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getInfoFromPreferences();
	}
	
	/**
	 * Writes to this activity's private preferences; the three button-checked keys are written as
	 * false each time, and the person is taken from the people button's text.
	 */
	private void setSharedPreferences() {
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
	
		editor.putFloat("expensesCardFee", mCreditCardFee);
		editor.putFloat("expensesDiscount", mDiscount);
		editor.putFloat("expensesTip", mTip);
		editor.putBoolean("expensesCardButtonChecked", false);
		editor.putBoolean("expensesDiscountButtonChecked", false);
		editor.putBoolean("expensesTipButtonChecked", false);
		editor.putString("expensesLocalCurrency", mLocalCurrency);
		editor.putString("expensesPerson", mButtonShowPeopleLayout.getText().toString());
		
		editor.putBoolean("expensesShowAudioHint", mShowAudioHint);
		editor.putBoolean("expensesShowLocHint", mShowLocHint);
		editor.putBoolean("expensesShowIncomeHint", mShowIncomeHint);
		editor.putBoolean("expensesShowCurrencyHint", mShowCurrencyHint);
		editor.putBoolean("expensesShowPicHint", mShowPicHint);
		editor.putBoolean("expensesShowTabHint", mShowTabHint);
		editor.putBoolean("expensesShowCatHint", mShowCatHint);
		
		// commit writes synchronously, so analizeTheSpeech can store the chosen person before
		// onResume reads it back.
		editor.commit();
	}
	
	
	/**
	 * The last currency and person are restored only for a new expense, so an edited expense keeps
	 * its own values; extras and hint flags are restored in every case.
	 */
	private void getInfoFromPreferences() {
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		
		if (mExpense_id <= 0) {
			//GET DEFAULT CURRENCY
			String localCurr = settings.getString("expensesLocalCurrency", mLocalCurrency);
			// A stored currency that is no longer among the trip's currencies gives a negative
			// index, and the current local currency is kept.
			int currIndex = ExpConst.getIndexInArrayList(mListofTripCurrencies, localCurr);
			if (currIndex >= 0) {
				mLocalCurrency = localCurr;
			}
			// Runs whether or not the stored currency was accepted, reloading decimal places and
			// rate and refreshing the labels.
			getRateAndShowCurrency();
			
			//GET DEFAULT PERSON
			String people =	settings.getString("expensesPerson", mButtonShowPeopleLayout.getText().toString());
			// A stored name that is not among the trip's people is ignored, leaving the first
			// person chosen in populateThePeopleButtons.
			int peopleIndex = ExpConst.getIndexInArrayList(mPeopleNameList, people);
			if (peopleIndex >= 0) {
				mButtonShowPeopleLayout.setText(people);
				mButtonShowPeopleLayout.setTextOn(people);
				mButtonShowPeopleLayout.setTextOff(people);
			}
		}
		
		//GET EXTRAS
		mCreditCardFee = settings.getFloat("expensesCardFee", 1.03f);
		mDiscount = settings.getFloat("expensesDiscount", 0.90f);
		mTip = settings.getFloat("expensesTip", 1.15f);
		
		// Factors are turned into rounded percentages, for example a fee of 1.03 gives round(0.03
		// * 100) = 3, shown as +3%, and a discount of 0.90 gives round(0.10 * 100) = 10, shown as
		// -10%.
		mButtonEditCreditCard.setText(getString(R.string.Card_Fee)  + " : +" + Math.round( (mCreditCardFee - 1.0f) * 100.0f ) + "%");
		mButtonEditTip.setText(getString(R.string.Tip)  + " : +" + Math.round( (mTip - 1.0f) * 100.0f ) + "%");
		mButtonEditDiscount.setText(getString(R.string.Discount)  + " : -" + Math.round( (1.0f - mDiscount) * 100.0f ) + "%");
		
		//GET THE HELP VALUES
		mShowAudioHint = settings.getBoolean("expensesShowAudioHint", true);
		mShowLocHint = settings.getBoolean("expensesShowLocHint", true);
		mShowIncomeHint = settings.getBoolean("expensesShowIncomeHint", true);
		mShowCurrencyHint = settings.getBoolean("expensesShowCurrencyHint", true);
		mShowPicHint = settings.getBoolean("expensesShowPicHint", true);
		mShowTabHint = settings.getBoolean("expensesShowTabHint", true);
		mShowCatHint = settings.getBoolean("expensesShowCatHint", true);
	}
	
	/*
	 * METHOD CALLED IF IT IS A PREVIOUS EXPENSE THAT WE WANT TO EDIT
	 */
	private void getExpenseInfofromID() {
		//GET INFO FROM DATABASE
		ExpDataBase dbHelper = new ExpDataBase(this);
		// Reads the stored expense, passing -1 where a budget id would go.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ExpenseInfo expenseInfo = dbHelper.getExpenseInfo(db, mExpense_id, -1); //No budget ID
		db.close();
			
		//APPLY EXTRAS
		mCreditCardFeeApplied = expenseInfo.mCardfee;
		mTipApplied = expenseInfo.mTip;
		mDiscountApplied = expenseInfo.mDiscount;
		float extrasApplied = mCreditCardFeeApplied*mTipApplied*mDiscountApplied;
		boolean useExtras = false;
		// Each extra whose factor is not 1 gets its toggle checked and its edit button shown, and
		// the extras text panel is made visible.
		if (extrasApplied != 1) {
			useExtras = true;
			
			mLayoutExtrasText.setVisibility(View.VISIBLE);
			if (mCreditCardFeeApplied != 1f) {
				mButtonEditCreditCard.setVisibility(View.VISIBLE);
				mButtonCreditCard.setChecked(true);
			}
			if (mTipApplied != 1f) {
				mButtonEditTip.setVisibility(View.VISIBLE);	
				mButtonTip.setChecked(true);
			}
			if (mDiscountApplied != 1f) {
				mButtonEditDiscount.setVisibility(View.VISIBLE);
				mButtonDiscount.setChecked(true);
			}
		}
			
		//COMMENT
		mComment = expenseInfo.mComment;
		mEditTextComment.setText(mComment);
			
		//GET DATA FROM DATABASE ABOUT EXPENSE
		mRef_Local_rate = expenseInfo.mRef_Local_rate;			
		mLocalCurrencyDecimalPlaces = expenseInfo.mLocalCurrencyDecimalPlaces;
		mLocalCurrency = expenseInfo.mLocalCurrency;
		// The button shows the stored currency even when it is not among the trip's currencies.
		mButtonExpCurrency.setText(mLocalCurrency);
				
		//LATITUDE AND LONGITUDE	
		mLatitude = expenseInfo.mLatitude;
		mLongitude = expenseInfo.mLongitude;
			
		//LOCATION, COUNTRY AND CITY
		mLocCountry = expenseInfo.mLocalCountry;
		mLocCity = expenseInfo.mLocalCity;
		// The half-found icon is set first and replaced by the found icon only when country and
		// city are both known.
		mButtonShowLocationLayout.setBackgroundResource(R.drawable.loc_half_found_button);
		String unknown = getResources().getString(R.string.Unknown);
			
		// The save step stores the localized Unknown text for a blank country or city, so either
		// being Unknown starts a new lookup with the stored coordinates; zero coordinates make
		// that lookup use the device location.
		if (mLocCountry.equals(unknown) || mLocCity.equals(unknown)) {
			//SEARCH AGAIN
			mReadingLoc = true;
			Float a1[] = new Float[2]; a1[0] = mLatitude; a1[1] = mLongitude;
			GetLocationBack g = new GetLocationBack();
			g.execute(a1);
		} else {
			//FOUND THE COORDINATES
			String s = String.format("Lat = %.4f | Long = %.4f", mLatitude, mLongitude);
			mTextViewLatLong.setText(s);
			mButtonShowLocationLayout.setBackgroundResource(R.drawable.loc_found_button);
			//FILL TEXT BOXES
			mEditTextCountry.setText(mLocCountry);
			mEditTextCity.setText(mLocCity);
			mProgressLatLong.setVisibility(View.GONE);
			mTextViewLatLong.setVisibility(View.VISIBLE);
		}
			
		//PICTURE
		if (!expenseInfo.mPictureData.equals("None")) {
			mPictureFilename = expenseInfo.mPictureData;
			checkIfPicFileIsCorrect(null, mPictureFilename, false);
		}
			
		//TIME AND TIMEZONE
		mTimeStamp = expenseInfo.mTimestamp;
		mTimeZone = expenseInfo.mTimeZone;
		//GET HOUR AND CHECK TIMEZONE
		Date d = new Date(mTimeStamp);
		Calendar c = new GregorianCalendar();
		String currentTimeZone = c.getTimeZone().getID();
		// The stored zone is appended to the label only when it differs from the device's current
		// zone.
		if (currentTimeZone.equals(mTimeZone)) {
			mButtonCurrentTime.setText(DateFormat.format("E, " + mGlobalSettings.mDateFormat + " " + mGlobalSettings.mHourFormat, d));
		} else {
			mButtonCurrentTime.setText(DateFormat.format("E, " + mGlobalSettings.mDateFormat + " " + mGlobalSettings.mHourFormat, d) + " " + mTimeZone);
		}
			
		//GET THE LOCAL VALUE
		//CHECK THE INCOME OR EXPENSE
		if (useExtras) {
			mInputNumber = expenseInfo.mLocalValue / extrasApplied;
		} else {
			mInputNumber = expenseInfo.mLocalValue;
		}
		// A negative stored value marks an income: the amount is made positive, the income toggle
		// is checked and both number labels take the income color.
		if (mInputNumber < 0) {
			mInputNumber *= -1;
			mButtonExpenseIncome.setChecked(true);
			mTextViewDisplayExpense.setTextColor(getResources().getColor(R.color.display_text_income));
			mTextViewInputNumber.setTextColor(getResources().getColor(R.color.display_text_income));
		}
		//SEPARATE VALUES
		if (mInputNumber == Math.round(mInputNumber)) {
			//AN INTEGER
			mExpenseIsFloat = false;
			mMantisa1 = mMantisa2 = mMantisa3 = 0;
			mMantisaDigits = 0;
			mEntero = (int) mInputNumber;
		} else {
			mExpenseIsFloat = true;
			// Split from whole thousandths, so 12.75 gives 12, 7, 5 and 0.
			long thousandths = Math.round(mInputNumber * 1000);
			mEntero = thousandths / 1000;
			mMantisa1 = (int) (thousandths / 100 % 10);
			mMantisa2 = (int) (thousandths / 10 % 10);
			mMantisa3 = (int) (thousandths % 10);
			// The digit count follows the last non-zero decimal, since later checks overwrite
			// earlier ones: 12.75 gives 7, 5 and 0 and a count of 2, while 12.05 gives 0, 5 and 0
			// and also a count of 2.
			if (mMantisa1 > 0) {
				mMantisaDigits = 1;
			}
			if (mMantisa2 > 0) {
				mMantisaDigits = 2;
			}
			if (mMantisa3 > 0) {
				mMantisaDigits = 3;
			}
		}
		
		// Redraws the labels with the restored amount, factors and rate.
		updateExpensesTextViews();
			
		//CATEGORIES
		//INITIALIZE CAT/SUBCAT
		String notFoundString = "no";
		// pickCategory clears the category when the stored name is not found, so a mismatch
		// afterwards means the category no longer exists; the subcategory is checked the same way,
		// and its message replaces the category one when both are missing.
		pickCategory(expenseInfo.mCategory);
		if (!mCategory.equals(expenseInfo.mCategory))
			notFoundString = getResources().getString(R.string.Category) +" " + expenseInfo.mCategory + " " + getResources().getString(R.string.do_not_exist);
		pickSubCategory(expenseInfo.mSubCategory);
		if (!mSubCategory.equals(expenseInfo.mSubCategory))
			notFoundString = getResources().getString(R.string.Subcategory)+" " + expenseInfo.mSubCategory + " " + getResources().getString(R.string.do_not_exist);
		if (!notFoundString.equals("no")) {
			Toast.makeText(this, notFoundString, Toast.LENGTH_LONG).show();
		}

		//GET PEOPLE STRING
		mButtonShowPeopleLayout.setText(expenseInfo.mPeople);
		mButtonShowPeopleLayout.setTextOn(expenseInfo.mPeople);
		mButtonShowPeopleLayout.setTextOff(expenseInfo.mPeople);

		//GET CALENDAR INFO
		mGCalendar_ID = expenseInfo.mGCalendar_id;
		mGCalEvent_ID = expenseInfo.mGCalEvent_id;
	}
	
	/*
	 * METHOD CALLED IF WE HAVE THE EXPENSE COMING FROM ITEM LIST
	 */
	private void getExpenseInfofromItemList() {
		//NEED TO DEFINE FEW DATA
		String category, subCategory;
		// Copies are needed because pickCategory resets mCategory and mSubCategory to "None"
		// before its lookup, so passing mSubCategory afterwards would lose the subcategory from
		// the intent.
		category = mCategory;
		subCategory = mSubCategory;
			
		//INITIALIZE CAT/SUBCAT
		pickCategory(category);
		pickSubCategory(subCategory);
			
		// "None" from the item list means there is no comment to show.
		if (!mComment.equals("None")) {
			mEditTextComment.setText(mComment);
		}
	}
	
	/**
	 * Looks up every view used later, hides the optional panels and attaches the text watchers; it
	 * must run before any other method touches these fields.
	 */
	private void getLayoutIDs() {
		mLayoutWriteComment = (LinearLayout) findViewById(R.id.linearLayoutExpenseComment);
		mLayoutWriteComment.setVisibility(View.GONE);
		mButtonShowCommentLayout = (ToggleButton) findViewById(R.id.toggleButtonShowCommentLayout);
		mButtonExpCurrency = (Button) findViewById(R.id.buttonExpCurrency);
		
		mEditTextComment = (EditText) findViewById(R.id.editTextExpensesComment);
		// Switches the comment button between its empty and filled icons, animating only on a
		// change of state tracked by mEditTextCommentIsFilled; a single space counts as empty.
		mEditTextComment.addTextChangedListener(new TextWatcher() {
 		   public void onTextChanged(CharSequence s, int t, int b, int c) { }
 		   
           public void beforeTextChanged(CharSequence s, int f, int c, int a) { }
	
           public void afterTextChanged(Editable s) {
        	   String text = s.toString();
        	   if (text.equals("") || text.equals(" ")) {
        		   //NO TEXT
        		   mButtonShowCommentLayout.setBackgroundResource(R.drawable.comment_button);
        		   if (mEditTextCommentIsFilled) {
        			   mButtonShowCommentLayout.startAnimation(mTopOpen);
        			   mEditTextCommentIsFilled = false;
        		   }
        	   } else if (!mEditTextCommentIsFilled) {
        		   mEditTextCommentIsFilled = true;
        		   mButtonShowCommentLayout.setBackgroundResource(R.drawable.comment_full_button);
        		   mButtonShowCommentLayout.startAnimation(mTopOpen);
        	   }
           }
       });		
		
		mLayoutExtrasText = (LinearLayout) findViewById(R.id.linearLayoutExtrasText);
		mLayoutExtrasText.setVisibility(View.INVISIBLE);
		
        // Shared by the country and city boxes; the button shows found when both have text,
        // half-found when either is empty but coordinates exist, and fail when either is empty and
        // the coordinates are 0 and 0.
        TextWatcher textWatcherLoc = new TextWatcher() {
    		   public void onTextChanged(CharSequence s, int d, int b, int c) { }
               public void beforeTextChanged(CharSequence s, int a, int c, int f) { }
	
               public void afterTextChanged(Editable s) {
            	   String countryText = mEditTextCountry.getText().toString();
            	   String cityText = mEditTextCity.getText().toString();
            	   
            	   if (countryText.equals("None")) {
            		   countryText = "";
            		   // Replacing a literal "None" with empty text fires this watcher again, and
            		   // that second call sees empty text and changes nothing further.
            		   mEditTextCountry.setText(countryText);
            	   }
            	   if (cityText.equals("None")) {
            		   cityText = "";
            		   mEditTextCity.setText(cityText);
            	   }
            	   if (countryText.equals("") || cityText.equals("")) {
            		   if (mLatitude == 0 && mLongitude == 0) {
            			   //NO TEXT
            			   mButtonShowLocationLayout.setBackgroundResource(R.drawable.loc_fail_button);
            		   } else {
            			   mButtonShowLocationLayout.setBackgroundResource(R.drawable.loc_half_found_button);
            		   }
            	   } else {
            		   mButtonShowLocationLayout.setBackgroundResource(R.drawable.loc_found_button);
            	   }
               }
           };
		// Country and city boxes get the watcher only after both are looked up, because its
		// callback reads both of them.
		mLayoutLocation = (LinearLayout) findViewById(R.id.linearLayoutExpenseLocation);
		mLayoutLocation.setVisibility(View.GONE);
		mTextViewLatLong = (TextView) findViewById(R.id.textViewLatLongExpenses);
		mProgressLatLong = (ProgressBar) findViewById(R.id.progressBarCheckingLatLong);
		mButtonRefreshRemoveLoc = (ImageButton) findViewById(R.id.imageButtonDeleteRefreshLocationExpense);
		mTextViewLatLong.setVisibility(View.GONE);
		mButtonShowLocationLayout = (ToggleButton) findViewById(R.id.toggleButtonShowLocationLayout);
		mEditTextCity = (EditText) findViewById(R.id.editTextCityExpenses);
		mEditTextCountry = (EditText) findViewById(R.id.editTextCountryExpenses);
		mEditTextCity.addTextChangedListener(textWatcherLoc);
		mEditTextCountry.addTextChangedListener(textWatcherLoc);
			
		mLayoutCategoriesPanels = (LinearLayout) findViewById(R.id.layoutAddCatSubCatLayoutExpenses);
		mImageButtonSelectCategory = (ImageView) findViewById(R.id.buttonExpensesSelectCategoryImage);
		mTextViewSelectCategory = (TextView) findViewById(R.id.buttonExpensesSelectCategoryText);
		mButtonSelectSubCategory = (Button) findViewById(R.id.buttonExpensesSelectSubCategory);
        

		mLayoutUseCamera = (LinearLayout) findViewById(R.id.linearLayoutUseCamera);
		// The camera panel starts visible only in the photo shortcut, which opens the camera at
		// once.
		if (mShortCutExpense != ExpConst.ADDEXPENSEPHOTO)
			mLayoutUseCamera.setVisibility(View.GONE);
		mButtonRemovePicture = (ImageButton) findViewById(R.id.buttonRemovePicture);
		// INVISIBLE rather than GONE keeps the remove button's space so the panel does not shift
		// when a picture appears.
		mButtonRemovePicture.setVisibility(View.INVISIBLE);
		mButtonAddPicture = (ImageButton) findViewById(R.id.buttonExpensesAddPicture);
		mButtonSelectPicture = (ImageButton) findViewById(R.id.buttonExpensesSelectPicture);
		mButtonShowPictureLayout = (ToggleButton) findViewById(R.id.buttonShowCameraLayout);
		
		if (!ExpConst.isIntentAvailable(getApplicationContext(),MediaStore.ACTION_IMAGE_CAPTURE))
			mButtonShowPictureLayout.setVisibility(View.VISIBLE);
		
		mLayoutShowCurrencies = (LinearLayout) findViewById(R.id.linearLayoutShowCurrencies);
		mLayoutShowCurrencies.setVisibility(View.GONE);
		mLayoutCurrenciesButton1 = (LinearLayout) findViewById(R.id.linearLayoutCurrenciesButtons1);
		mLayoutCurrenciesButton2 = (LinearLayout) findViewById(R.id.linearLayoutCurrenciesButtons2);
		mScrollViewCurrencyButtons = (HorizontalScrollView) findViewById(R.id.scrollViewCurrenciesButton);
		mLayoutSelectPeople = (LinearLayout) findViewById(R.id.linearLayoutExpensePeople);
		mLayoutSelectPeople.setVisibility(View.GONE);
		mButtonShowPeopleLayout = (ToggleButton) findViewById(R.id.toggleButtonShowPeopleLayout);
		mLayoutHorizontalPeople = (LinearLayout) findViewById(R.id.linearLayoutExpensePeopleHorizontal);
		// As used in updateExpensesTextViews, mTextViewDisplayExpense shows the total with extras
		// and mTextViewInputNumber shows the typed number.
		mTextViewDisplayExpense = (TextView) findViewById(R.id.textViewInputNumber);
		mTextViewRefResult = (TextView) findViewById(R.id.textViewRefResult);
		mTextViewInputNumber = (TextView) findViewById(R.id.textViewDisplayExpense);
		mButtonCurrentTime = (Button) findViewById(R.id.buttonEditExpensesCurrentTime);
		mButtonEditTip = (Button) findViewById(R.id.buttonEditExpensesTip);
		mButtonEditCreditCard = (Button) findViewById(R.id.buttonEditExpensesCardFee);
		mButtonEditDiscount = (Button) findViewById(R.id.buttonEditExpensesDiscount);
		
		mButtonTip = (ToggleButton) findViewById(R.id.toggleButtonTip);
		mButtonDiscount = (ToggleButton) findViewById(R.id.toggleButtonDiscount);
		mButtonCreditCard = (ToggleButton) findViewById(R.id.toggleButtonCard);
		mButtonExpenseIncome = (ToggleButton) findViewById(R.id.toggleButtonIncome);
		// The edit buttons stay hidden, with their space kept, until the matching extra is
		// switched on.
		mButtonEditTip.setVisibility(View.INVISIBLE);
		mButtonEditCreditCard.setVisibility(View.INVISIBLE);
		mButtonEditDiscount.setVisibility(View.INVISIBLE);
		mImageViewShowPicture = (ImageView) findViewById(R.id.imageSelectedImage);
		
		//ADVERTISEMENT
        if (ExpConst.isNetworkAvailable(this)) {
            // The banner is set up only with a network, leaving mAdBanner null otherwise.
            mAdBanner = Utils.BannerConfigureAndShowInRelativeLayoutAtBottom(this, R.id.advertisementExpenses, mAdBanner, "/120940746/Pub-1488-Android-3664");
        }
	}
	
	/**
	 * Clears category, subcategory and icon first, then asks the panels for the tag; checkCategory
	 * returns the matched name and the icon id as text, and a first element of "None" leaves
	 * everything cleared.
	 */
	private void pickCategory(String tag) {
		String res[] = new String[2]; res[0] = "None"; res[1] = "0";
		mImageButtonSelectCategory.setVisibility(View.GONE);
		mTextViewSelectCategory.setText("None");
		mSubCategory = "None";
		mCategory = "None";
		mButtonSelectSubCategory.setText(mSubCategory);
		mCategoryIconID = -1;
		
		res = mCatSubCategoriesPanels.checkCategory(tag);
		if (!res[0].equals("None")) {
			mCategory = res[0];
			mTextViewSelectCategory.setText(mCategory);
			// The icon id arrives as text in the second element and is parsed back to a resource
			// id for the image view.
			mCategoryIconID = Integer.parseInt(res[1]);
			mImageButtonSelectCategory.setImageResource(mCategoryIconID);
			mImageButtonSelectCategory.setVisibility(View.VISIBLE);
		} 
	}
	
	/**
	 * Whatever name checkSubCategory returns becomes the subcategory and the button text; an edit
	 * compares it with the stored name to detect a missing subcategory.
	 */
	private void pickSubCategory(String tag) {
		mSubCategory = mCatSubCategoriesPanels.checkSubCategory(tag);
		mButtonSelectSubCategory.setText(mSubCategory);
	}
	
    /*
     * Button LoadPicture
     */
    public void onClickTakePicture(View button) {
    	// Same capture path as the photo shortcut; the result arrives under ACT_TAKE_IMG_CODE.
    	takePicture();
    }

    /*
     * Button SelectPicture
     */
    public void onClickSelectPicture(View button) {
    	  // Opens the gallery; the chosen image uri comes back under ACT_SELECT_IMG_CODE.
    	  Intent selectPicture = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	  startActivityForResult(selectPicture, ACT_SELECT_IMG_CODE);
    }
    
    public void onClickLaunchVoiceRecognition(View v) {
    	// While the audio hint is enabled, recognition starts only from the help dialog's
    	// callback, after the user dismisses it.
    	if (mShowAudioHint) {
    		HelpExpensesDialog helpExpensesDialog = new HelpExpensesDialog(AddEditExpenses.this, HelpExpensesDialog.SHOW_AUDIO, new onHelpExpensesListener());
    		helpExpensesDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
    		helpExpensesDialog.setTitle(R.string.Help_title_audio);
    		helpExpensesDialog.show();
    		helpExpensesDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
    	} else {
    		launchVoiceRecognition();
    	}
    }
    
    private void launchVoiceRecognition() {
    	Locale loc = Locale.getDefault();  
    	Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    	recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "" + loc.toString());
        try {
        	// When no recognizer is installed, startActivityForResult throws
        	// ActivityNotFoundException and only a toast is shown.
        	startActivityForResult(recognizerIntent, ACT_RESULT_SPEECH);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, R.string.No_recognition, Toast.LENGTH_SHORT).show();
        }
    }
    
    /* 
     * BUTTON SHOW HIDE CATEGORIES LAYOUT
     */
    public void onClickShowHideCatLayout(View v) {
    	// The view's tag tells the category and subcategory buttons apart; the subcategory panel
    	// is asked to open only when a category has been chosen.
    	String tag = v.getTag().toString(); 
    	if (tag.equals("category")) {
    		mCatSubCategoriesPanels.hideShowPanel(false, true);
    	} else if (tag.equals("subcategory")) {
    		mCatSubCategoriesPanels.hideShowPanel(false, true); //close any open
    		if (!mCategory.equals("None")) {
    			mCatSubCategoriesPanels.hideShowPanel(false, false);
    		}
    	}
    	
    	// The hint appears after the panel change, and its callback stores whether to show it
    	// again.
    	if (mShowCatHint) {
    		HelpExpensesDialog helpExpensesDialog = new HelpExpensesDialog(AddEditExpenses.this, HelpExpensesDialog.SHOW_CATEGORY, new onHelpExpensesListener());
    	    helpExpensesDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
    	    helpExpensesDialog.setTitle(R.string.Help_title_category);
    	    helpExpensesDialog.show();
    	    helpExpensesDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
    	}
    }
    
    /* 
     * BUTTON SHOW AUXILIARY LAYOUTS (PICTURE, COMMENT, PEOPLE, LOCATION)
     */
    public void onClickShowAuxiliaryLayout(View v) {
    	// Comment, people and location are top panels that exclude each other, so opening one
    	// closes the other two; the camera panel slides from the bottom and leaves the others
    	// alone.
    	LinearLayout layout = null, layout2 = null, layout3 = null;
    	ToggleButton button1 = null, button2 = null, button3 = null;
    	TranslateAnimation anim1=null, anim2 = null;
    	
    	//FIND THE CORRECT LAYOUT(S) AND BUTTONS
    	String tag = v.getTag().toString(); 
    	// Only the location and camera panels show help.
    	int showHelp = -1;
		// Only the camera and location choices can set showHelp, and only while their hint flag is
		// on; an unknown tag returns without change.
		if (tag.equals("camera")) {
			//CAMERA LAYOUT
			if (mShowPicHint) showHelp = HelpExpensesDialog.SHOW_PIC;
			layout = mLayoutUseCamera;
			anim1 = mBottomClose;
			anim2 = mBottomOpen;
			button1 = mButtonShowPictureLayout;
		} else if (tag.equals("comment")) {
			//COMMENT LAYOUT
			layout = mLayoutWriteComment;
			layout2 = mLayoutSelectPeople;
			layout3 = mLayoutLocation;
			anim1 = mTopClose;
			anim2 = mTopOpen;
			button1 = mButtonShowCommentLayout;
			button2 = mButtonShowPeopleLayout;
			button3 = mButtonShowLocationLayout;
		} else if (tag.equals("people")) {
			//PEOPLE LAYOUT
			layout = mLayoutSelectPeople;
			layout2 = mLayoutWriteComment;
			layout3 = mLayoutLocation;
			anim1 = mTopClose;
			anim2 = mTopOpen;
			button1 = mButtonShowPeopleLayout;
			button2 = mButtonShowCommentLayout;
			button3 = mButtonShowLocationLayout;
		} else if (tag.equals("location")) {
			//LOCATION LAYOUT
			if (mShowLocHint) showHelp = HelpExpensesDialog.SHOW_LOCATION;
			layout = mLayoutLocation;
			layout2 = mLayoutWriteComment;
			layout3 = mLayoutSelectPeople;
			anim1 = mTopClose;
			anim2 = mTopOpen;
			button1 = mButtonShowLocationLayout;
			button2 = mButtonShowCommentLayout;
			button3 = mButtonShowPeopleLayout;
		} else {
			return;
		}
	
    	//HIDE OR SHOW THE SELECTED LAYOUT
		if (layout.getVisibility() == View.VISIBLE) {
			layout.startAnimation(anim1);
			layout.setVisibility(View.GONE);
			button1.setChecked(false);
		} else {
			if (layout2 != null && layout2.getVisibility() == View.VISIBLE) {
				layout2.startAnimation(anim1);
				layout2.setVisibility(View.GONE);
				if (button2 != null)
					button2.setChecked(false);
			}
			if (layout3 != null && layout3.getVisibility() == View.VISIBLE) {
				layout3.startAnimation(anim1);
				layout3.setVisibility(View.GONE);
				if (button3 != null)
					button3.setChecked(false);
			}
			layout.startAnimation(anim2);
			layout.setVisibility(View.VISIBLE);
			if (button1 != null)
				button1.setChecked(true);
		}
		
		// showHelp keeps -1 unless a hint was chosen above, and the dialog title depends on which
		// one.
		if (showHelp > 0) {
			HelpExpensesDialog helpExpensesDialog = new HelpExpensesDialog(AddEditExpenses.this, showHelp, new onHelpExpensesListener());
            helpExpensesDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            if (showHelp == HelpExpensesDialog.SHOW_PIC)
            	helpExpensesDialog.setTitle(R.string.Help_title_camera);
            else 
            	helpExpensesDialog.setTitle(R.string.Help_title_loc);
            helpExpensesDialog.show();
            helpExpensesDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
    	}
	}
    
    /* 
     * BUTTON REMOVE COMMENT, PICTURE, LOCATION
     */
    public void onClickRemoveCommentPictureLocation(View v) {
		// The view's tag picks the action: camera clears the picture, coordinates refreshes or
		// removes the location, and any other tag clears the comment.
		String tag = v.getTag().toString(); 
		
		if (tag.equals("camera")) {
			if (mThereIsPicture)
				mThereIsPicture = false;
			mButtonAddPicture.setVisibility(View.VISIBLE);
			mButtonSelectPicture.setVisibility(View.VISIBLE);
			mButtonRemovePicture.setVisibility(View.INVISIBLE);
			mImageViewShowPicture.setImageDrawable(null);
			// Besides clearing the thumbnail and flag, the file at the final picture path is
			// deleted, which for an edited expense is its stored picture.
			removeFile(mPictureFilename);
			mButtonShowPictureLayout.setBackgroundResource(R.drawable.camera_button);
		} else if (tag.equals("coordinates")) {
			// Ignored while a lookup is running; with zero coordinates the press starts a new
			// lookup, otherwise it clears the coordinates and the text boxes.
			if (!mReadingLoc) {
				//RELOAD LOCATION
				if (mLatitude == 0 && mLongitude == 0) {
					//SEARCH AGAIN
					mReadingLoc = true;
					mButtonShowLocationLayout.setBackgroundResource(R.drawable.loc_search_button);
					mProgressLatLong.setVisibility(View.VISIBLE);
					mTextViewLatLong.setVisibility(View.INVISIBLE);
					Float a1[] = new Float[2]; a1[0] = 0f; a1[1] = 0f;
					GetLocationBack g = new GetLocationBack();
					g.execute(a1);
				} else {
					//REMOVE COORDINATES
					mButtonShowLocationLayout.setBackgroundResource(R.drawable.loc_fail_button);
					mLatitude = mLongitude = 0;
					mTextViewLatLong.setText(R.string.Unknown);
					mEditTextCity.setText("");
					mEditTextCountry.setText("");
					// After clearing, the button shows the refresh icon, and the next press sees
					// zero coordinates and searches again.
					mButtonRefreshRemoveLoc.setImageResource(R.drawable.ic_menu_refresh);
					
				}
			}
		} else {
			mEditTextComment.setText("");
		}
    }
    
    
    /**
     * Keypad handler: the tag is a digit, "dot" or "del"; any open panel is closed first so the
     * keypad is never hidden behind one.
     */
    public void onClickGetNumber(View button) {
    	anyExtraLayoutIsVisibleCloseIt();
    	
    	String s = button.getTag().toString();

    	// In decimal mode the last typed decimal digit is cleared and the digit count drops, so
    	// 12.35 becomes 12.3. Going below zero digits leaves decimal mode. In integer mode the
    	// last digit is dropped, so 123 becomes 12.
    	if (s.equals("del")) {
    		if (mExpenseIsFloat) {
        		mMantisaDigits--;
        		if (mMantisaDigits == 2) {
        			mMantisa3 = 0;
        		} else if (mMantisaDigits == 1) {
        			mMantisa2 = 0;
        		} else if (mMantisaDigits == 0) {
        			mMantisa1 = 0;
        		} else {
        			mMantisaDigits = 0;
        			mExpenseIsFloat = false;
        		}
    		} else { //!mExpenseIsFloat
    			mEntero = mEntero / 10;
    		}
    	} else {
    		// Once the amount is above 1e9, digits and the dot are ignored and only deleting can
    		// lower it.
    		if (mInputNumber > 1e9f) {
    			Toast.makeText(this, "2131427836 1000000000.", Toast.LENGTH_SHORT).show();
    		} else {
	    		// The dot starts decimal mode only when the local currency has decimal places; a
	    		// second dot, or a dot for a currency with none, does nothing.
	    		if (!mExpenseIsFloat && s.equals("dot") && mLocalCurrencyDecimalPlaces > 0) {
	    			//WE CREATE A DECIMAL VALUE
	    			mExpenseIsFloat = true;
	    		} else if (!s.equals("dot")){
	    			//IS A NUMBER, SO ADD IT WHERE CORRESPONDS
	    			int number = Integer.parseInt(s);
	    			// With two decimal places, typing 1 2 . 3 4 gives 12.34 and a further 5
	    			// replaces the hundredths, giving 12.35; with three places the third digit
	    			// goes to the thousandths, and later digits keep replacing it.
	    			if (mExpenseIsFloat) {
	    				if (mMantisaDigits == 0) {
	    					mMantisa1 = number;
	    					mMantisaDigits++;
	    				} else if (mMantisaDigits == 1) {
	    					mMantisa2 = number;
	    					mMantisaDigits++;
	    				} else if (mMantisaDigits == 2 && mLocalCurrencyDecimalPlaces == 2) {
	    					mMantisa2 = number;
	    				} else if (mMantisaDigits == 2 && mLocalCurrencyDecimalPlaces == 3) {
	    					mMantisa3 = number;
	    					mMantisaDigits++;
	    				} else {
	    					mMantisa3 = number;
	    				}
	    			} else {
	    				// Integer mode appends the digit, so 12 followed by 3 becomes 123.
	    				mEntero = mEntero * 10 + number;
	    			}
	    		}
    		
    		}
    	}

    	// The amount is rebuilt from its parts after every key, for example 12 + 3 * 0.1 + 5 *
    	// 0.01 = 12.35.
    	mInputNumber = (float) (mEntero + (mMantisa1 * 0.1) + (mMantisa2 * 0.01) + (mMantisa3 * 0.001) );
    	
    	updateExpensesTextViews();
    		   	
    }
    
    public void onClickTogglePaidByButton(View v) {
    	// Only the colors change here; the sign is applied when the expense is saved.
    	if (mButtonExpenseIncome.isChecked()) {
    		mTextViewDisplayExpense.setTextColor(getResources().getColor(R.color.display_text_income));
    		mTextViewInputNumber.setTextColor(getResources().getColor(R.color.display_text_income));
    	} else {
    		mTextViewDisplayExpense.setTextColor(getResources().getColor(R.color.display_text_expense));
    		mTextViewInputNumber.setTextColor(getResources().getColor(R.color.display_text_expense));
    	}
    	
    	if (mShowIncomeHint) {
    		HelpExpensesDialog helpExpensesDialog = new HelpExpensesDialog(AddEditExpenses.this, HelpExpensesDialog.SHOW_INCOME, new onHelpExpensesListener());
    		helpExpensesDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
    		helpExpensesDialog.setTitle(R.string.Help_title_income);
    		helpExpensesDialog.show();
    		helpExpensesDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
    	}
    }
    
    public void onClickAddExtras(View button) {
    	if (mShowTabHint) {
    		HelpExpensesDialog helpExpensesDialog = new HelpExpensesDialog(AddEditExpenses.this, HelpExpensesDialog.SHOW_TAB, new onHelpExpensesListener());
    		helpExpensesDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
    		helpExpensesDialog.setTitle(R.string.Help_title_tab);
    		helpExpensesDialog.show();
    		helpExpensesDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
    	}
    	
    	// The tag is tip, discount or creditcard, and addExtras reads the matching toggle's new
    	// state.
    	String s = button.getTag().toString();
    	
    	//CLOSE ANY OPEN LAYOUT
    	anyExtraLayoutIsVisibleCloseIt();
    	
    	//APPLY THE TIP/CREDITCARD/DISCOUNT
    	addExtras(s);
    	
    }
    
	/**
	 * Closes at most one layer per call, checking in a fixed order: category panels, camera,
	 * comment, people, location and currencies; returns true when something was closed, which lets
	 * the back key close one layer per press.
	 */
	private boolean anyExtraLayoutIsVisibleCloseIt() {
		//CLOSE ANY OPEN LAYOUT (including panel layouts)
		if (mCatSubCategoriesPanels.isAnyLayoutOpenCloseit() > 0) {
			return true;
		} else if (mButtonShowPictureLayout.isChecked()) { 
			mLayoutUseCamera.startAnimation(mBottomClose);
			mLayoutUseCamera.setVisibility(View.GONE);
			mButtonShowPictureLayout.setChecked(false);
			return true;
		} else if (mButtonShowCommentLayout.isChecked()) {
			mLayoutWriteComment.startAnimation(mTopClose);
			mLayoutWriteComment.setVisibility(View.GONE);
			mButtonShowCommentLayout.setChecked(false);
			return true;
		} else if (mLayoutSelectPeople.getVisibility() == View.VISIBLE) { 
			mLayoutSelectPeople.startAnimation(mTopClose);
			mLayoutSelectPeople.setVisibility(View.GONE);
			return true;
		} else if (mLayoutLocation.getVisibility() == View.VISIBLE) { 
			mLayoutLocation.startAnimation(mTopClose);
			mLayoutLocation.setVisibility(View.GONE);
			return true;
		} else if (mLayoutShowCurrencies.getVisibility() == View.VISIBLE) {
			mLayoutShowCurrencies.startAnimation(mLeftClose);
			mLayoutShowCurrencies.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
    
    /**
     * The currency panel slides in from the right, and the animation listener then scrolls the
     * buttons to their right end.
     */
    public void onClickChangeCurrency(View button) {
    	if (mShowCurrencyHint) {
    		HelpExpensesDialog helpExpensesDialog = new HelpExpensesDialog(AddEditExpenses.this, HelpExpensesDialog.SHOW_CURR, new onHelpExpensesListener());
    		helpExpensesDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
    		helpExpensesDialog.setTitle(R.string.Help_title_currency);
    		helpExpensesDialog.show();
    		helpExpensesDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
    	}
    
    	mLayoutShowCurrencies.startAnimation(mCurrLayOpen);
    	mLayoutShowCurrencies.setVisibility(View.VISIBLE);
    }
    
    public void onClickExit(View button) {
    	// Any tag other than "save" leaves without saving.
    	if (button.getTag().equals("save")) {
    		// A zero total asks for confirmation; both choices close the screen, but only Save
    		// writes the expense.
    		if (mResultLocalCurrency == 0) {
    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    			alertDialogBuilder
    		   		.setIcon(android.R.drawable.ic_dialog_alert)
    		    	.setMessage(R.string.No_value_save_anyway)
    		    	.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog,int id) {
    		    		//SAVE THE EXPENSE
    		    		AddExpenseToDB();
     				
    		    		dialog.cancel();
    		    		finish(); //quit this activity
    		    	}
    		    })
    		    .setNegativeButton(R.string.Discard,new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog,int id) {
     
    		    		dialog.cancel();
    		    		finish(); //quit this activity
     
    		    	}
    		    });
  
    		    //create alert dialog
    		    AlertDialog alertDialog = alertDialogBuilder.create();

    		    alertDialog.show();
    			
    		} else {
        		//SAVE THE EXPENSE
        		AddExpenseToDB();
    			finish();
    		}
    	} else {
    		finish();
    	}
    }
    
    public void onClickChangeTime(View button) {
    	// The dialog gets the current time and zone and returns the choice through
    	// onPickTimeListener.
    	ChangeTimeDialog timeDialog = new ChangeTimeDialog(AddEditExpenses.this, mTimeStamp, mTimeZone, new onPickTimeListener());
        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeDialog.show();
    }
    
    public void onClickSelectExtrasDialog(View button) {
    	// The current configured factors are passed in, and the result arrives in
    	// onPickExtrasListener.
    	ModifyExtrasDialog extrasDialog = new ModifyExtrasDialog(AddEditExpenses.this, mTip, mCreditCardFee, mDiscount, new onPickExtrasListener());
        extrasDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        extrasDialog.show();
    }

    public void onClickShowPictureDialog(View button) {
    	// The dialog works on the temp picture file; onShowPictureListener reloads the thumbnail
    	// when it reports a change.
    	ShowPictureDialog pictureDialog = new ShowPictureDialog(AddEditExpenses.this, mPicTempFile, new onShowPictureListener());
        pictureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pictureDialog.show();
    }
    
    /*****************************
     * METHODS
     *****************************/
    private void takePicture() {
		// A media row is inserted first to get a uri for the camera to write into;
		// onActivityResult uses the same uri to find the file and row id.
		ContentValues values = new ContentValues();
    	values.put(MediaStore.Images.Media.TITLE, "Exp" + mTimeStamp);
    	values.put(MediaStore.Images.Media.DESCRIPTION, R.string.app_name);
    	mUriPicture = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPicture);
    	intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, ACT_TAKE_IMG_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
          super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

          switch(requestCode) { 
          case ACT_SELECT_IMG_CODE:
              if(resultCode == RESULT_OK){  
                  // The gallery result is decoded from its content uri, so no file is deleted on
                  // failure.
                  Uri selectedImage = imageReturnedIntent.getData();              
                  checkIfPicFileIsCorrect(selectedImage, "no", true);
              }
          		break; 
          case ACT_TAKE_IMG_CODE:
        	  // The captured file is decoded into the temp file and thumbnail, then its media row
        	  // and the file itself are removed so the picture lives only in the app's folder.
        	  if(resultCode == RESULT_OK){
					//GET DATA
        		  mShortCutExpense = ExpConst.ADDEXPENSENOTHING;
  					String filePath = null;   
				    long oriID = 0;
				    String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID};
				    Cursor cursor = getContentResolver().query(mUriPicture, projection, null, null, null);
				    if (cursor != null) {
				    	if(cursor.moveToFirst()){
				    		filePath = cursor.getString(0);
				    		oriID = cursor.getLong(1);
				        }
				    	cursor.close();
				    }

		            if (filePath != null) {	
					    checkIfPicFileIsCorrect(null, filePath, false);
	
					    //CHECK AND REMOVE IMAGE FROM MEDIA IMAGE LIST
					    ContentResolver cr = getContentResolver();
					    cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{Long.toString(oriID)});
					    removeFile(filePath);
					    
					    // The newest media row is read by descending id, and if its id is above
					    // the one just deleted, that row is removed too, only from the media list.
					    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns._ID + " DESC");
					    long nuevoID = 0;
					    if (cursor != null) {
					    	if(cursor.moveToFirst()){
								filePath = cursor.getString(0);
								nuevoID = cursor.getLong(1);
					    	}
					    	cursor.close();
					    }
					    
					    if (nuevoID > oriID) {
						    if (filePath != null) {
						    	cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{Long.toString(nuevoID)});
						    }     	
					    }
		            }

           } else { //RESULT NOT OK
        	   // A cancelled capture closes the screen only in the photo shortcut; a capture
        	   // started from inside the screen just returns to it.
        	   if (mShortCutExpense == ExpConst.ADDEXPENSEPHOTO) {
        		   mShortCutExpense = ExpConst.ADDEXPENSENOTHING;
        		   finish();
        	   }
           }
           break;
          case ACT_RESULT_SPEECH:
        	  // Only the first recognizer result, the most likely one, is parsed into the form.
        	  if (resultCode == RESULT_OK && imageReturnedIntent != null) {
        		  mShortCutExpense = ExpConst.ADDEXPENSENOTHING;
        		  ArrayList<String> text = imageReturnedIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        		  analizeTheSpeech(text.get(0));
        	  } else {
        		  if (mShortCutExpense == ExpConst.ADDEXPENSEMICRO) {
        			  mShortCutExpense = ExpConst.ADDEXPENSENOTHING;
        			  finish();
        		  }
        	  }
        	  break;
          } 
    }

    /**
     * Each toggle switches its factor between the configured value and 1.0; the extras text panel
     * is shown whenever the product differs from 1, for example a tip of 1.10 with a discount of
     * 0.90 gives 0.99.
     */
    private void addExtras(String s) {
    	if (s.equals("tip")) {
    		//APPLY TIP
    		if (mButtonTip.isChecked()) {
    			mButtonEditTip.setVisibility(View.VISIBLE);
    			mTipApplied = mTip;
    		} else {
    			mButtonEditTip.setVisibility(View.INVISIBLE);
    			mTipApplied = 1.0f;
    		}
    		
    	} else if (s.equals("discount")) {
    		//APPLY DISCOUNT
    		if (mButtonDiscount.isChecked()) {
    			mButtonEditDiscount.setVisibility(View.VISIBLE);
    			mDiscountApplied = mDiscount;
    		} else {
    			mButtonEditDiscount.setVisibility(View.INVISIBLE);
    			mDiscountApplied = 1.0f;
    		}
    		
    	} else if (s.equals("creditcard")) {
    		//APPLY CREDITCARD FEE
    		if (mButtonCreditCard.isChecked()) {
    			mCreditCardFeeApplied = mCreditCardFee;
    			mButtonEditCreditCard.setVisibility(View.VISIBLE);
    		} else {
    			mButtonEditCreditCard.setVisibility(View.INVISIBLE);
    			mCreditCardFeeApplied = 1.0f;
    		}

    	}
    	
    	if ( mCreditCardFeeApplied*mDiscountApplied*mTipApplied == 1) {
    		mLayoutExtrasText.startAnimation(mLeftClose);
    		mLayoutExtrasText.setVisibility(View.INVISIBLE);
    	} else {
    		// The open animation runs only when the panel goes from hidden to shown.
    		if (mLayoutExtrasText.getVisibility() == View.INVISIBLE) {
        		mLayoutExtrasText.startAnimation(mLeftOpen);
    			mLayoutExtrasText.setVisibility(View.VISIBLE);
    		}
    	}
		updateExpensesTextViews();   	
    }
    
        
    /**
     * Called from onResume and from the currency buttons; the button tag keeps the currency code,
     * and decimal places and rate are read from the database each time.
     */
    public void getRateAndShowCurrency() {
    	mButtonExpCurrency.setText(mLocalCurrency);
    	mButtonExpCurrency.setTag(mLocalCurrency);
    	
    	//GET CURRENCY DATA
    	ExpDataBase dbHelper = new ExpDataBase(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        mLocalCurrencyDecimalPlaces = dbHelper.getCurrencyDecimalPlaces(db, mLocalCurrency);
        
        //GET RATE
        if (!mLocalCurrency.equals(mRefCurrency)) {
        	// A rate of 0 or below leaves the previous rate in place; the same currency as the
        	// reference always gets 1.
        	float rate = dbHelper.getCurrencyRate(db, mRefCurrency, mLocalCurrency);
        	if (rate > 0) {
        		mRef_Local_rate = rate;
        	}
        } else {
        	mRef_Local_rate = 1.0f;
        }
    	db.close();
    	
    	// Redraws the labels so the new decimals and rate take effect.
    	updateExpensesTextViews();
    }
    
  
    /**
     * Recomputes both results and redraws the three number labels; for example, 20 typed with a
     * tip of 1.10 gives a local total of 22, and a rate of 0.5 gives 11.00 in the reference
     * currency.
     */
    private void updateExpensesTextViews() {
    	//DEFINE THE NUMBERFORMAT FOR EACH CURRENCY
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(true);
        
        float extras = mTipApplied*mCreditCardFeeApplied*mDiscountApplied;
    	mResultLocalCurrency = mInputNumber * extras;
    	
    	//UPDATE THE RESULT IN REF CURRENCY FROM LOCAL WITH NEW EXCHANGE RATE
        mResultRefCurrency = mResultLocalCurrency*mRef_Local_rate;
        
        // The converted amount is shown only when the rate is neither 1 nor 0, which in practice
        // means the local and reference currencies differ.
        if (mRef_Local_rate != 1 && mRef_Local_rate !=0) {
        	mTextViewRefResult.setVisibility(View.VISIBLE);
        } else {
        	mTextViewRefResult.setVisibility(View.INVISIBLE);
        }
        
        // The total label appears only while extras apply, and its slide animation runs only when
        // its visibility actually changes.
        if (extras == 1f) {
        	if (mTextViewDisplayExpense.getVisibility() == View.VISIBLE) {
        		mTextViewDisplayExpense.startAnimation(mRightClose);
        		mTextViewDisplayExpense.setVisibility(View.INVISIBLE);
        	}
        } else { 
        	if (mTextViewDisplayExpense.getVisibility() == View.INVISIBLE) {
        		mTextViewDisplayExpense.startAnimation(mRightOpen);
        		mTextViewDisplayExpense.setVisibility(View.VISIBLE);
        	}
        }
        
        //SET THE FORMAT
        if (!mExpenseIsFloat) {
        	mTextViewInputNumber.setText(nf.format(mEntero));
        } else {
        	if (mMantisaDigits == 0) {
        		String s = nf.format(mEntero);
        		mTextViewInputNumber.setText(String.format("%s.", s));
        	} else {
        		nf.setMaximumFractionDigits(mMantisaDigits);
           		nf.setMinimumFractionDigits(0);
            	mTextViewInputNumber.setText(nf.format(mInputNumber));
        	}
        }
        
        //MODIFY TEXTBOX FORMAT FOR LOCAL CURRENCY NUMBER
        nf.setMaximumFractionDigits(mLocalCurrencyDecimalPlaces);
        nf.setMinimumFractionDigits(0);

        if (extras != 1f) {
        	mTextViewDisplayExpense.setText(mTotalString +" " + nf.format(mResultLocalCurrency));
        }
        
        //CHANGE NUMBER FORMAT TO THE FIXED DECIMAL PLACES OF THE REF CURRENCY
        nf.setMaximumFractionDigits(mRefCurrencyDecimalPlaces);
        nf.setMinimumFractionDigits(mRefCurrencyDecimalPlaces);

        mTextViewRefResult.setText(nf.format(mResultRefCurrency) + mRefCurrency);
    }
    
    /**
     * Editing is done as a delete followed by an insert, so an edited expense is written as a new
     * row.
     */
    private void AddExpenseToDB() {

    	//GET INFO FROM DATABASE
    	ExpDataBase dbHelper = new ExpDataBase(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();	
        
        //IF THE CALL WAS FROM A PREVIOUS EDITED EXPENSE WE REMOVE THE OLD EXPENSE
        if (mExpense_id > 0)
        	dbHelper.removeExpense(this, db, mExpense_id, -1);
        
        //GET SOME DATA BEFORE
        String 	audioData = "None";
        // The person is read from the people button's text, set by a toggle, the preferences, the
        // stored expense or speech.
        String peopleName = mButtonShowPeopleLayout.getText().toString();
        
        mComment = mEditTextComment.getText().toString();
        
        mLocCountry = mEditTextCountry.getText().toString();
        mLocCity = mEditTextCity.getText().toString();
        
        // Empty text, a single space or "None" is stored as the localized Unknown text, which
        // getExpenseInfofromID later reads as a cue to look the location up again.
        if (mLocCountry.equals("") || mLocCountry.equals(" ") || mLocCountry.equals("None"))
        	mLocCountry = getResources().getString(R.string.Unknown);
        if (mLocCity.equals("") || mLocCity.equals(" ") || mLocCity.equals("None"))
        	mLocCity = getResources().getString(R.string.Unknown);
       
		String picData = "None";
		// The temp picture is re-encoded at quality 100 into the final path; if a file cannot be
		// opened or written, the expense is still saved but without a picture.
		if (mThereIsPicture) {
			picData = mPictureFilename;
	   	    //COPY PICTURE FOR STORAGE
	   	    FileOutputStream out;
			try {
				removeFile(picData);
	    		out = new FileOutputStream(picData);
	    		Bitmap bm = BitmapFactory.decodeFile(mPicTempFile);
	    		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
	    		out.close();
	    		removeFile(mPicTempFile);
			} catch (FileNotFoundException e) {
	 			picData = "None";
	 		} catch (IOException e) {
	 			picData = "None";
	 		}
		}
 		
     	// Incomes are stored as negative amounts, which getExpenseInfofromID turns back into a
     	// positive number with the income toggle checked.
     	if (mButtonExpenseIncome.isChecked()) { //INCOME
    		mResultLocalCurrency = mResultLocalCurrency*-1;
    		mResultRefCurrency = mResultRefCurrency*-1;
    	}
     	ArrayList<ExpenseInfo> expList = new ArrayList<ExpenseInfo>();
     	expList.clear();
     	// An id of 0 is passed for the new row, and the audio field is "None".
     	expList.add(new ExpenseInfo(0, mTrip_id, mLocCountry, mLocCity, mLocAddress, peopleName, mRefCurrency, mLocalCurrency, mRef_Local_rate, 
			   	mResultLocalCurrency, mResultRefCurrency, mLocalCurrencyDecimalPlaces, mTipApplied, mCreditCardFeeApplied, 
			   	mDiscountApplied, mTimeStamp, mTimeZone, mCategoryIconID, mCategory, mSubCategory, mLatitude, mLongitude,
			   	picData, audioData, mComment, mGCalendar_ID, mGCalEvent_ID));
			
		//ADD THE NEW EXPENSE
		dbHelper.addToExpenses(this, db, mTrip_id, expList);
		
		//VERIFY WHETHER THE CURRENCY EXISTS OR NOT
     	if (ExpConst.getIndexInArrayList(mListofTripCurrencies, mLocalCurrency) < 0) {
     		//DOES NOT EXIST, ADD TO BUDGET AS DEBT WITHOUT ORIGINAL
     		dbHelper.addToCurrBudgets(db, mLocalCurrency, 0f, mResultLocalCurrency, mTrip_id);
    	} 
		db.close();
    }
  
    /**
     * Called from onCreate and after the time dialog; an unset timestamp becomes the current time,
     * otherwise the calendar is moved to it, and the zone is filled in only while it is still
     * "None".
     */
    public void getDateAndUpdateDateTextView() {
    	mCalendar = new GregorianCalendar();
		if (mTimeStamp == 0) {
			mTimeStamp = mCalendar.getTimeInMillis();
		} else {
			mCalendar.setTimeInMillis(mTimeStamp);
		}
		String localTimezone = mCalendar.getTimeZone().getID();
		if (mTimeZone.equals("None")) {
			//SET THE TIMEZONE
			mTimeZone = mCalendar.getTimeZone().getID();
		} 
		
		String text = DateFormat.format("E, " + mGlobalSettings.mDateFormat + " " + mGlobalSettings.mHourFormat, mCalendar).toString();
		// The stored zone is appended only when it differs from the device's zone.
		if (!localTimezone.equals(mTimeZone))
			text = text + " " + mTimeZone; 
		
		mButtonCurrentTime.setText(text);
    }

    
    
    /*****************************
     * OTHER METHODS
     *****************************/
    private void populateThePeopleButtons(SQLiteDatabase db, ExpDataBase dbHelper) {
        //METHOD TO SELECT A PERSON OR THE ALL OF THEM
        OnClickListener peopleClickListener = new OnClickListener() {
         	// The tag is the person's index as text; the main button takes the name, the panel
         	// closes and only this toggle stays checked.
         	public void onClick(View v) {
         		//UNCHECK THE OTHER BUTTONS AND CHECK THIS ONE AND CHANGE THE TEXT
         		String tag = v.getTag().toString();
         		int pos = Integer.parseInt(tag);
         		String name = mPeopleNameList.get(pos);
         		//UPDATE THE BUTTONS TO RESPECT THE CHOSEN PERSON
         		mButtonShowPeopleLayout.setText(name);
        		mButtonShowPeopleLayout.setTextOn(name);
        		mButtonShowPeopleLayout.setTextOff(name);
         		//CLOSE THE LAYOUT
         		mLayoutSelectPeople.setVisibility(View.GONE);
         		//UNCHECK THE OTHERS
         		for (int i=0; i<mNumberOfPeople; i++) {
         			mButtonPeopleList[i].setChecked(false);
         		}
         		mButtonPeopleList[pos].setChecked(true);
         	}
        };
    	//DATA FOR HORIZONTAL PEOPLE BUTTONS
        mPeopleInfoList = dbHelper.getPeopleInfoArrayList(db, mTrip_id);
        //GET THE PEOPLE NAMES
        mPeopleNameList.clear();
        for (int i = 0; i < mPeopleInfoList.size(); i++) {
        	mPeopleNameList.add(mPeopleInfoList.get(i).mName);
        }
        mNumberOfPeople = mPeopleNameList.size();
        
        //PICK THE FIRST ONE
        mButtonShowPeopleLayout.setText(mPeopleNameList.get(0));
        mButtonShowPeopleLayout.setTextOn(mPeopleNameList.get(0));
        mButtonShowPeopleLayout.setTextOff(mPeopleNameList.get(0));
		
		//ADD THE BUTTONS
		final float density = getResources().getDisplayMetrics().density;
		// Margins of 10 dp in pixels, for example 20 px at a density of 2.
		final int dp_10 = (int) (10.0f * density);
		
		LinearLayout.LayoutParams buttonPar = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonPar.setMargins(dp_10, dp_10, dp_10, dp_10);
		
		// With one person there is nothing to choose, so the main button stops responding to
		// clicks.
		if (mNumberOfPeople == 1) {
			//IT IS NOT NEEDED THE PEOPLE BUTTON
			mButtonShowPeopleLayout.setClickable(false);
		} else {
			//IN CASE THERE IS STILL A BUTTON
			mButtonShowPeopleLayout.setBackgroundResource(R.drawable.pastel_blue_button);
		}
		
		mButtonPeopleList = new ToggleButton[mNumberOfPeople];
        for (int i = 0; i < mPeopleNameList.size(); i++) {
        	String name = mPeopleNameList.get(i);
        
        	mButtonPeopleList[i] = new ToggleButton(this);
        	mButtonPeopleList[i].setBackgroundResource(R.drawable.people_toggle_button);
        	mButtonPeopleList[i].setLayoutParams(buttonPar);
        	mButtonPeopleList[i].setText(name);
            mButtonPeopleList[i].setTextOn(name);
            mButtonPeopleList[i].setTextOff(name);
            mButtonPeopleList[i].setChecked(false);
            // The index stored as text is parsed back in the click listener to find the name and
            // the toggle.
            mButtonPeopleList[i].setTag("" + i);
        	mButtonPeopleList[i].setTextSize(18);
        	mButtonPeopleList[i].setOnClickListener(peopleClickListener);
        	mButtonPeopleList[i].setFocusable(false);
        	mLayoutHorizontalPeople.addView(mButtonPeopleList[i]);
        }
        // The first toggle is checked to match the first name shown on the main button.
        mButtonPeopleList[0].setChecked(true);
    }
    
    /**
     * Builds two rows of currency buttons: the trip's own currencies as plain buttons and the
     * suggested ones, marked with "+ ", in a second row.
     */
    private void populateCurrencyButtons(SQLiteDatabase db, ExpDataBase dbHelper) {
		//GET THE CURRENCIES OF THIS TRIP AND AVAILABLE LIST
        mListofTripCurrencies.clear();
        mListofImportantCurrencies.clear();
		// Both lists come from the same query so the important list can grow with suggestions
		// while the trip list stays as is.
		mListofTripCurrencies = dbHelper.getCurrencyListOfTrip(db, mTrip_id);
		mListofImportantCurrencies = dbHelper.getCurrencyListOfTrip(db, mTrip_id);
		
		mRefCurrencyDecimalPlaces = dbHelper.getCurrencyDecimalPlaces(db, mRefCurrency);
		// The trip count is taken before suggestions are appended; decremented below, it becomes
		// the last index that belongs to the trip.
		int nTripCurrencies = mListofImportantCurrencies.size();
		
		ArrayList<String> tempCurrList = new ArrayList<String>();
		tempCurrList = dbHelper.getSuggestionCurrencies(db, mRefCurrency);
		// Suggestions already in the trip list are skipped, so no currency gets two buttons.
		for (int i=0; i<tempCurrList.size(); i++) {
			if (ExpConst.getIndexInArrayList(mListofImportantCurrencies, tempCurrList.get(i)) < 0) {
				mListofImportantCurrencies.add(tempCurrList.get(i));
			}
		}
		
        //SELECT CLICK LISTENER
        OnClickListener currencyClickListener = new OnClickListener() {
         	// The tag is the currency code; the panel closes and the rate and decimal places are
         	// reloaded for the new local currency.
         	public void onClick(View v) {
         		//CLOSE THE VIEW
         		String s = v.getTag().toString();
         		
         		mLayoutShowCurrencies.startAnimation(mCurrLayClose);
         		mLayoutShowCurrencies.setVisibility(View.GONE);

         		mLocalCurrency = s;

         		getRateAndShowCurrency();
         	}
        };
       
        //CREATE BUTTONS
        nTripCurrencies--;
        int size = mListofImportantCurrencies.size();
        
        //LAYOUT PARAMETERS
        final float density = getResources().getDisplayMetrics().density;
        final int dp_10 = (int) (10.0f * density);
        final int dp_5 = (int) (5.0f * density);
        final int TEXT_SIZE = 16;
        
        LinearLayout.LayoutParams buttonPar = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonPar.setMargins(dp_10, dp_5, dp_10, dp_5);

        mButtonCurrList = new Button[size];
        // Buttons are created from the last index down and appended, so each row shows its
        // currencies in reverse list order.
        for (int i=(size-1) ; i>=0 ; i--) {
        	mButtonCurrList[i] = new Button(this);
        	mButtonCurrList[i].setLayoutParams(buttonPar);
        	mButtonCurrList[i].setTag(mListofImportantCurrencies.get(i));
        	mButtonCurrList[i].setOnClickListener(currencyClickListener);
        	mButtonCurrList[i].setFocusable(false);
        	mButtonCurrList[i].setGravity(Gravity.CENTER_VERTICAL);
        	mButtonCurrList[i].setTextSize(TEXT_SIZE);
        	
        	// For example, trip currencies EUR and USD with suggestions USD and GBP give EUR, USD
        	// and GBP; the last trip index is 1, so GBP at index 2 goes to the second row as +
        	// GBP.
        	if (i > nTripCurrencies) {
        		mButtonCurrList[i].setText("+ " + mListofImportantCurrencies.get(i));
        		mButtonCurrList[i].setTextColor(getResources().getColor(R.color.suggestion_text));
        		mButtonCurrList[i].setBackgroundResource(R.drawable.suggestion_button);
        		mLayoutCurrenciesButton2.addView(mButtonCurrList[i]);
        	} else { 
        		mButtonCurrList[i].setText(mListofImportantCurrencies.get(i));
        		mButtonCurrList[i].setBackgroundResource(R.drawable.pastel_blue_button);
        		mButtonCurrList[i].setPadding(dp_5, dp_10, dp_5, dp_10);
           		mLayoutCurrenciesButton1.addView(mButtonCurrList[i]);
        	}

        }
		
        
    }
    
    
    /*****************************
     * GET USER CURRENT LOCATION AND CITY
     *****************************/    
    private class GetLocationBack extends AsyncTask<Float, Void,  String[]> {
    	
    	/**
    	 * Takes latitude and longitude and returns five strings: latitude, longitude, country,
    	 * city and a fifth entry left at "None"; the coordinates are written back as text in the
    	 * first two.
    	 */
    	@Override
    	protected  String[] doInBackground(Float ... par) {
    		
    		String res[] = {"0", "0", "None", "None", "None"};
    		float latitude = par[0];
    		float longitude = par[1];
    		res[0] = "" + latitude;
    		res[1] = "" + longitude;
    		
    		// Zero coordinates are replaced with the last known position from the best enabled
    		// provider for fine accuracy; with no provider or no fix they stay at zero.
    		if (latitude == 0 && longitude == 0) {
    			//DOES NOT HAVE COORDINATES TO LOOK FOR
    			LocationManager locationManager = (LocationManager) mCtxt.getSystemService(Context.LOCATION_SERVICE);
    			Criteria criteria = new Criteria();
    			criteria.setAccuracy(Criteria.ACCURACY_FINE);
    			String provider = locationManager.getBestProvider(criteria, true);
    			if (provider != null) {
    				Location location = locationManager.getLastKnownLocation(provider);
    				
    				if (location != null) {
    	    			latitude = (float) location.getLatitude();
    	        		longitude = (float) location.getLongitude();
    	        		res[0] = "" + latitude;
    		    		res[1] = "" + longitude;
    				}
    			} 
    		} 
    		
    		if (latitude != 0 || longitude != 0 || ExpConst.isNetworkAvailable(mCtxt)==true) {
	            Geocoder gc = new Geocoder(mCtxt, Locale.getDefault());
	            
	            double d = latitude;
	            double d1 = longitude;
	            try {
	                // The geocoder is asked for one address; its country and locality fill the
	                // result, and a null field leaves "None".
	                List<Address> addresses = gc.getFromLocation(d, d1, 1);
	                if (addresses.size() == 1) {
	                	Address place = addresses.get(0);
	                	if (place.getCountryName() == null) {
	                		res[2] = "None";
	                	} else {
	                		if (res[2].equals("null")) {
	                			res[2] = "None";
	                		} else {
	                			res[2] = place.getCountryName();
	                		}
	                	}
	                	if (place.getLocality() == null) {
	                		res[3] = "None";        			
	                	} else {
	                		if (res[3].equals("null")) {
	                			res[3] = "None";
	                		} else {
	                    		res[3] = place.getLocality();
	                		}
	                	}
	                }
	
	            } catch (IOException e) {
	            }
    		}

    		// An IOException from the geocoder is ignored, leaving "None" for country and city.
    		return res;
    		
    	}
    	
    	/**
    	 * Runs on the UI thread, so it may update views; zero coordinates show Unknown and the
    	 * fail icon, otherwise the country and city go into the text boxes, whose watcher turns
    	 * "None" into empty text and sets the icon.
    	 */
    	@Override
    	protected void onPostExecute(  String[] result ) {
    		 
    		//GET PARAMETERS
    		mLatitude = Float.parseFloat(result[0]);
    		mLongitude = Float.parseFloat(result[1]);
    		// These fields start as Unknown here, but saving reads the country and city from the
    		// text boxes instead.
    		mLocCountry = getResources().getString(R.string.Unknown);
    		mLocCity = mLocCountry;
    		String s = String.format("Lat = %.4f | Long = %.4f", mLatitude, mLongitude);
    		mTextViewLatLong.setText(s);
    		
    		String locCountry = result[2];
    		String locCity = result[3];

    		mProgressLatLong.setVisibility(View.GONE);
			mTextViewLatLong.setVisibility(View.VISIBLE);
			if (mLatitude == 0 && mLongitude == 0) {
				//UNKNOWN LOCATION AND BUTTON
				mTextViewLatLong.setText(R.string.Unknown);
				mButtonRefreshRemoveLoc.setImageResource(R.drawable.ic_menu_refresh);
				mButtonShowLocationLayout.setBackgroundResource(R.drawable.loc_fail_button);
			} else {
				//KNOWN LOCATION, WE FOUND IT!
				mButtonShowLocationLayout.setBackgroundResource(R.drawable.loc_found_button);
				mEditTextCountry.setText(locCountry);
				mEditTextCity.setText(locCity);
			}
			//NO LONGER SEARCHING
			mReadingLoc = false;
			mButtonRefreshRemoveLoc.setImageResource(R.drawable.ic_action_input_delete);
    	}
    	
    }
    
	
    
    /**
     * Each animation slides a view by its own size: open ones start one size away and end in
     * place, close ones do the reverse, with bottom and top moving vertically and left, right and
     * currency ones horizontally, all over 250 ms.
     */
    private void defineAnimations() {
		mBottomOpen = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
           Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);            	 
	    mBottomClose = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	           Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
	    mTopOpen = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	           Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);            	 
	    mTopClose = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	           Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
	    mLeftOpen = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	           Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);            	 
	    mLeftClose = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	    mRightOpen = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	           Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);            	 
	    mRightClose = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
	          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	    mCurrLayOpen = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		           Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);            	 
		mCurrLayClose = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
		          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

		mBottomOpen.setDuration(250);
		mBottomClose.setDuration(250);
		mTopClose.setDuration(250);
		mTopOpen.setDuration(250);
		mLeftClose.setDuration(250);
		mLeftOpen.setDuration(250);
		mRightClose.setDuration(250);
		mRightOpen.setDuration(250);
		mCurrLayOpen.setDuration(250);
		mCurrLayClose.setDuration(250);
		
		// When the currency panel finishes opening, the buttons scroll to their right end.
		mCurrLayOpen.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mScrollViewCurrencyButtons.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
		
    }
    
    /**
     * Created in defineOnClickListeners and handed to CatSubCatPanels in onCreate.
     */
    private View.OnClickListener 		mSelectCatClickListener, 
    									mSelectSubCatClickListener, 
    									mHideCatListener;
    private CatSubCatPanels mCatSubCategoriesPanels;
    /**
     * Built once in defineAnimations and shared by every panel that slides the same way.
     */
    TranslateAnimation 	mBottomOpen, mBottomClose, 
    					mTopOpen, mTopClose,
    					mLeftOpen, mLeftClose,
    					mRightOpen, mRightClose, 
    					mCurrLayOpen, mCurrLayClose;
    
    private void defineOnClickListeners() {
        // Tapping the category already chosen, compared without case, clears it; any other tap
        // collapses the panel and selects the new one.
        mSelectCatClickListener = new View.OnClickListener() {
        	public void onClick(View v) {
        		//SET THE CATEGORY
        		String tag = v.getTag().toString();
        		if (tag.equalsIgnoreCase(mCategory)) {
        			tag = "None";
        		} else {
        			//COLLAPSE THE CATEGORIES
            		mCatSubCategoriesPanels.hideShowPanel(false, false);
        		}
        		pickCategory(tag);

        	}
        };
        
        // Same toggling for subcategories, compared without case; a new choice collapses the
        // subcategory panels.
        mSelectSubCatClickListener = new View.OnClickListener() {
        	public void onClick(View v) {
        		//SET THE SUBCATEGORY
        		String tag = v.getTag().toString();
        		if (tag.equalsIgnoreCase(mSubCategory)) {
        			tag = "None";
        		} else {
        			//COLLAPSE THE CUSTOM SUBCATEGORIES
        			mCatSubCategoriesPanels.hideShowPanel(true, true);
        			mCatSubCategoriesPanels.hideShowPanel(true, false);
        		}
        		pickSubCategory(tag);

        	}
        };
        
        mHideCatListener = new View.OnClickListener() {
        	public void onClick(View v) {
    			mCatSubCategoriesPanels.hideShowPanel(true, true);
        	}
        };
        
    }
    
    /******
     * COMMON METHODS
     */
	/*
	 * METHOD TO REMOVE THE PICTURES IF CANCELED, OR SPURIOUS FILES
	 */
    private void removeFile(String path) {
		//REMOVE FILE
		File prev_photo = new File(path);
		// Nothing happens when the file is missing, and the result of delete is not checked.
		if(prev_photo.exists()) {
	    	prev_photo.delete();
	    }   	
    }

    /*
     * METHOD TO BITMAPPING A PICTURE TO VISUALIZE AND SAVE IF IT IS OK OR REMOVE IF IT IS NOT
     */
    private void checkIfPicFileIsCorrect(Uri uri, String data, boolean isUri) {
		// Decodes from the content uri or the file path, recycling the previous bitmap; the copy
		// is scaled to the screen height with the same aspect ratio, for example 4000x3000 on a
		// 1920-pixel-tall screen gives 2560x1920, and saved as the temp JPEG.
		try {			
			//OBTAIN BITMAP FROM FILE
			if (mImageBitmap != null)
				mImageBitmap.recycle();
			
            if (isUri) {
    			mImageBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));       	
    		} else {
    			mImageBitmap = BitmapFactory.decodeFile(data);
    		}
  
			// The old temp file is removed before the new copy is written over it.
			removeFile(mPicTempFile);        			

			
			//USE THE BITMAP TO RESIZE AND SAVE SAME ASPECT RATIO
            Float width = (float)mImageBitmap.getWidth();
            Float height = (float)mImageBitmap.getHeight();
            Float ratio = width/height;
            
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenHeight = metrics.heightPixels;
            
			mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, (int)(screenHeight*ratio), screenHeight, false);
			
			//SAVE AS TEMP FILE
	    	FileOutputStream out = new FileOutputStream(mPicTempFile);
	    	mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        	out.close();

        	//PUT BITMAP IN VIEW
        	mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, (int)(50*ratio), 50, false);
        	mImageViewShowPicture.setImageBitmap(mImageBitmap);
        	mThereIsPicture = true;
        	mButtonAddPicture.setVisibility(View.INVISIBLE);
        	mButtonSelectPicture.setVisibility(View.INVISIBLE);
        	mButtonRemovePicture.setVisibility(View.VISIBLE);
        	mButtonShowPictureLayout.setBackgroundResource(R.drawable.camera_full_button);
        	
        	
		} catch (FileNotFoundException e) {
			Toast.makeText(this, getString(R.string.Error_pic), Toast.LENGTH_LONG).show();
		}  catch (Exception e) {
			Toast.makeText(this, getString(R.string.Error_pic), Toast.LENGTH_LONG).show();
        	if (!isUri) //IT WAS A REAL FILE
        		removeFile(data);
		} 
	}
    
    /**
     * Shows the recognized text, then handles it word by word: a number sets the amount, the
     * localized expense or income word sets the toggle, a person's name sets the person, a
     * category or subcategory name sets those, and other words become the comment.
     */
    private void analizeTheSpeech(String buffer) {
    	Toast.makeText(this, buffer, Toast.LENGTH_LONG).show();
    	
		String[] elements = buffer.split(" ");
		int size = elements.length;
		float number = 0;
		String commentString = "";
		
		String catName = "None", subCatName = "None"; 
		
		//PUT CATEGORIES AND SUBCATEGORIES IN LISTS
		
		//GET INFO FROM DATABASE
		ExpDataBase dbHelper = new ExpDataBase(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<String> catList = new ArrayList<String>();
        catList = dbHelper.getCategoriesNames(db);
        ArrayList<String> subCatList = new ArrayList<String>();
        subCatList = dbHelper.getSubCategoriesFromName(db, "None");
        db.close();
        
        int catSize = catList.size();
        int subCatSize = subCatList.size();
        // Each word is handled on its own, so a later number, person or category replaces an
        // earlier one.
        for (int i=0; i<size; i++) {
        	boolean isANumber = false;
        	try {
        		number = Float.parseFloat(elements[i]);
        		isANumber = true;
            } catch (Exception e) {
            	isANumber = false;
            }
        	
    		//THE VALUE
    		if (isANumber) {
    			// The number is split into digits up to the local decimal places, for example 12.5
    			// with two places gives 12, then 5, then 0.
    			mInputNumber = number;
    			
    			mMantisaDigits = mLocalCurrencyDecimalPlaces;
    			if (mMantisaDigits != 0) {
    				mExpenseIsFloat = true;
    			} else {
    				mExpenseIsFloat = false;
    			}
                mEntero = (long) mInputNumber;
                if (mMantisaDigits > 0) {
                	number = (number - mEntero)*10;
                	mMantisa1 = (int)number;
                	if (mMantisaDigits > 1) {
                    	number = (number - mMantisa1)*10;
                    	mMantisa2 = (int)number;
                    	if (mMantisaDigits > 2) {
                        	number = (number - mMantisa2)*10;
                        	mMantisa3 = (int)number;
                    	}
                	}
                }
                updateExpensesTextViews();
            } else {
            	// Both words are the app's localized strings, compared without case.
            	if (elements[i].equalsIgnoreCase(getString(R.string.expense)))
            		mButtonExpenseIncome.setChecked(false);
            	else if (elements[i].equalsIgnoreCase(getString(R.string.income)))
            		mButtonExpenseIncome.setChecked(true);
            	else  if (ExpConst.getIndexInArrayList(mPeopleNameList, elements[i]) >= 0) {
            		
                	int kk =  ExpConst.getIndexInArrayList(mPeopleNameList, elements[i]);
                	mButtonShowPeopleLayout.setText(mPeopleNameList.get(kk));
                	mButtonShowPeopleLayout.setTextOn(mPeopleNameList.get(kk));
                	mButtonShowPeopleLayout.setTextOff(mPeopleNameList.get(kk));
                	// Stored as the last person, so onResume after the recognizer keeps it.
                	setSharedPreferences();
        		
            	} else {
            		//IT IS A STRING
            		String checkString = elements[i];
            		boolean isACat = false;
            		boolean isASubCat = false;
            		
        			// Exact matches are tried on subcategories first, so a word that names both a
        			// subcategory and a category counts as a subcategory.
        			for (int j=0; j < subCatSize; j++) {
            			if (checkString.equalsIgnoreCase(subCatList.get(j))) {
            				isASubCat = true;
            				subCatName = subCatList.get(j);
            				break;
            			}
            		}
            		if (!isASubCat) {
            			for (int j=0; j < catSize; j++) {
                			if (checkString.equalsIgnoreCase(catList.get(j))) {
                				isACat = true;
                				catName = catList.get(j);
                				break;
                			}
                		}
            		}
            		// Second attempt: the word minus its first letter, as a case-sensitive
            		// substring of the names. This lets a recognized word with a different first
            		// letter still match. A one-letter word leaves nothing to match.
            		if (!isACat && !isASubCat && checkString.length() > 1) {
            			//TEST AGAIN WITHOUT THE FIRST LETTER
            			checkString = checkString.substring(1);
            			for (int j=0; j < subCatSize; j++) {
                			if (subCatList.get(j).contains(checkString)) {
                				isASubCat = true;
                				subCatName = subCatList.get(j);
                				break;
                			}
                		}
            			if (!isASubCat) {
                			for (int j=0; j < catSize; j++) {
                    			if (catList.get(j).contains(checkString)) {
                    				isACat = true;
                    				catName = catList.get(j);
                    				break;
                    			}
                    		}
                		}
            		}
        			// Words matched by neither search are appended to the comment with a trailing
        			// space.
        			if (!(isACat || isASubCat))
        				commentString = commentString + elements[i] + " ";
            	}
            }
        }
        
        //PROCESS THE REST: CATEGORY, SUBCATEGORY AND COMMENT
        if (!commentString.equals("") && !commentString.equals(" ")) {
        	String prevComm = mEditTextComment.getText().toString();
        	commentString = prevComm + " " + commentString;
        }
        mEditTextComment.setText(commentString);
        // The category is picked before the subcategory because pickCategory clears the
        // subcategory; with only a subcategory, its category is read from the database by the
        // subcategory name.
        if (!catName.equals("None")) {
        	pickCategory(catName);
            if (!subCatName.equals("None"))
            	pickSubCategory(subCatName);
        } else {
        	if (!subCatName.equals("None")) {
        		ExpDataBase dbHelper2 = new ExpDataBase(this);
        		SQLiteDatabase db2 = dbHelper.getReadableDatabase();
        		catName = dbHelper2.getCategoryFromSubCatName(db2, subCatName);
        		db2.close();
	        	pickCategory(catName);
	        	pickSubCategory(subCatName);
        	}
        }
    	
    }
    
    
    /*****************************
     * OBJECTS FOR CLICK ACTIONS
     *****************************/
    private class onHelpExpensesListener implements HelpExpensesDialog.ReadyListener {
		/**
		 * Stores each hint's show-again choice; the audio case also starts recognition, which
		 * onClickLaunchVoiceRecognition left to this callback, and the default branch handles the
		 * currency hint.
		 */
		@Override
		public void ready(int which, boolean showAgain) {
			switch(which) {
			case HelpExpensesDialog.SHOW_AUDIO:
				mShowAudioHint = showAgain;
				launchVoiceRecognition();
				break;
			case HelpExpensesDialog.SHOW_LOCATION:
				mShowLocHint = showAgain;
				break;
			case HelpExpensesDialog.SHOW_INCOME:
				mShowIncomeHint = showAgain;
				break;
			case HelpExpensesDialog.SHOW_PIC:
				mShowPicHint = showAgain;
				break;
			case HelpExpensesDialog.SHOW_TAB:
				mShowTabHint = showAgain;
				break;
			case HelpExpensesDialog.SHOW_CATEGORY:
				mShowCatHint = showAgain;
				break;
			default:
				mShowCurrencyHint = showAgain;
				break;				
			}
		}
    }
    
    private class onShowPictureListener implements ShowPictureDialog.ReadyListener {
		@Override
		public void ready(boolean hasChanged) {
			// When the picture dialog reports a change, the temp file is decoded again and the
			// thumbnail rebuilt 50 dp tall with the same ratio, for example 100 pixels at a
			// density of 2.
			if (hasChanged) {
				if (mImageBitmap != null)
					mImageBitmap.recycle();
				
				final float dp = getResources().getDisplayMetrics().density;
				
				//THE PICTURE HAS BEEN MODIFIED, SO PUT THE VALUE AGAIN
	    		mImageBitmap = BitmapFactory.decodeFile(mPicTempFile); 

	            Float width = (float)mImageBitmap.getWidth();
	            Float height = (float)mImageBitmap.getHeight();
	            Float ratio = width/height;
	            
	            mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, (int)((50*dp)*ratio), (int)(50*dp), false);
				
				mImageViewShowPicture.setImageBitmap(null);
				mImageViewShowPicture.setImageBitmap(mImageBitmap);
			}
		}    	
    }
    
    private class onPickExtrasListener implements ModifyExtrasDialog.ReadyListener {
		/**
		 * A value of exactly 1.0 is ignored so the previous setting is kept; the labels are
		 * refreshed, and extras already in effect switch to the new values, so a tip changed from
		 * 1.15 to 1.20 raises a total of 23 on 20 to 24 at once.
		 */
		@Override
		public void ready(float tip, float cardFee, float discount) {
			//UPDATE LAYOUT VALUES
			//CHECK WHAT PERCENTAGES ARE DIFFERENT
			if (tip != 1.0f) 
				mTip = tip;
			if (cardFee != 1.0f)
				mCreditCardFee = cardFee;
			if (discount != 1.0f)
				mDiscount = discount;
			
			mButtonEditCreditCard.setText(getString(R.string.Card_Fee)  + " : +" + Math.round( (mCreditCardFee - 1.0f) * 100.0f ) + "%");
			mButtonEditTip.setText(getString(R.string.Tip)  + " : +" + Math.round( (mTip - 1.0f) * 100.0f ) + "%");
			mButtonEditDiscount.setText(getString(R.string.Discount)  + " : -" + Math.round( (1.0f - mDiscount) * 100.0f ) + "%");
			
    		if (mTipApplied != 1)
    			mTipApplied = mTip;
    		if (mCreditCardFeeApplied != 1)
    			mCreditCardFeeApplied = mCreditCardFee;
    		if (mDiscountApplied != 1)
    			mDiscountApplied = mDiscount;
    		
    		// The new settings reach the preferences at the next onPause.
    		updateExpensesTextViews();
		}    	
    }
    
    private class onPickTimeListener implements ChangeTimeDialog.ReadyListener {
		/**
		 * getDateAndUpdateDateTextView keeps this zone because it is no longer "None", and shows
		 * it when it differs from the device's zone.
		 */
		@Override
		public void ready(long timestamp, String timezone) {
			//CREATE CALENDAR, DATE AND TIMEZONE
			mTimeStamp = timestamp;
			mTimeZone = timezone;
			getDateAndUpdateDateTextView();
		}    	
    }


}
