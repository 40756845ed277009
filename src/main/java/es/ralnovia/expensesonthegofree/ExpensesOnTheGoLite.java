package es.ralnovia.expensesonthegofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tappx.ads.Ad;
import com.tappx.ads.AdListener;
import com.tappx.ads.AdRequest;
import com.tappx.ads.exchange.TAPPXAdView;
import com.tappx.ads.exchange.Utils;

import es.ralnovia.expensesonthegofree.adapter.TripRow;
import es.ralnovia.expensesonthegofree.dialog.AboutDialog;
import es.ralnovia.expensesonthegofree.dialog.HelpDialog;
import es.ralnovia.expensesonthegofree.info.GlobalSettingsInfo;
import es.ralnovia.expensesonthegofree.info.TripInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.Locale;

//!Main Activity of the Expenses on the Go
public class ExpensesOnTheGoLite extends Activity implements AdListener
{	
	//constants
	private final int MIN_TRIPS_FOR_ORDER = 5;							//!< Minimum list size before showing the Order by Layout
	private final int MIN_ENTER_TIMES_RATE_APP = 7;							//!< Minimum times that the user must enter in app before showing the rate app dialog

	//global variables
	private LinearLayout mLayoutListTrips; 								//!< Layout to show the list of trips	
	private GlobalSettingsInfo mGlobalSettings;							//!< Contains global settings at application level.
	private ArrayList<TripInfo> mListOfTrips = new ArrayList<TripInfo>();//!< List of trips retrieved from the database.
	private ArrayList<TripRow> mListOfRows = new ArrayList<TripRow>();	//!< An array that contains every row for every Trip.
	private ToggleButton mButtonOrderOrientation; 						//!< Reference to the ToggleButton switching Asc and desc order
	private TextView mTextViewOrderbyTitle; 							//!< Shows the current order by criteria.
	private TextView mTextViewNumberOfTrips; 							//!< Shows number of trips.
	private LinearLayout mLayoutOverflow; 								//!< Layout with first menu appearing
	private LinearLayout mLayoutOrderBy; 								//!< Layout with second menu appearing 
	private LinearLayout mLayoutOrderBySelector;						//!< Layout for the OrderBy Layout at the headline
	private LinearLayout mLayoutGoToSettings;							//!< Layout to indicate the user goes to settings to enter the name
	private LinearLayout mLayoutHint;									//!< Layout to show some hints about the list
	private LinearLayout mLayoutAddTripHint;							//!< Layout to show some hints about addind new Trip
	private LinearLayout mLayoutForClosingMenu;							//!< Layout for closing menu. It covers the whole area. Used for eliminating the menu
	private TextView mTextMyAd; 										//!< In case the app does not find ad, view this
	private int mViewHint = View.VISIBLE;									//!< Shows if hints must be shown or not.
	private ImageView mImageDrawer;										//!< Logo for the drawer
	private TAPPXAdView mAdBanner;		 								//!< Ad
	private String mOrderbyString = "Name";										//!< String for the order by
	private int mOrderby = ExpConst.ORDERBY_NAME;							//!< Number for order by criteria
	private int mOrderOrientation = ExpConst.ORDER_DESC;					//!< Selection for ascending/descending order.
	private boolean mShowRateAppDialog = true;									//!< Ask for rate app dialog.
	private int mEnterTimesCounter = 0;										//!< Count the times that the user enters the app.
	private long mCurrentTimeMillis;									//!< Current time in milliseconds
	ScaleAnimation mAnimOpen; 											//!< Open animation for OrderBy Layout
	ScaleAnimation mAnimClose; 											//!< Close animation for OrderBy Layout
	TranslateAnimation mLeftOpen; 										//!< Open animation for Overflow Layout
	TranslateAnimation mLeftClose; 										//!< Close animation for Overflow Layout
	ScaleAnimation mRightShrink; 										//!< Shrink animation for the Drawer Image
	ScaleAnimation mRightNormal; 										//!< Normal animation for the Drawer Image
	
	
	Float mRate = 0f; 												//!< Currency rate used
	LocationManager mLocationManager = null; 					//!< Needed for updating current location
	LocationListener mLocationListener = null; 					//!< Needed for updating current location
	int mLocationChanges = 0; 											//!< Count times that the GPS retrieves location.
	
    /**
     * Called when the activity is first created. Initialize app data/settings, open the intent and start the app.
     * 
     * @param  savedInstanceState  saved configuration 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        
        getLayoutIDs();
        defineAnimators();
        
        Calendar cal = new GregorianCalendar();
        mCurrentTimeMillis = cal.getTimeInMillis();
        
        ExpDataBase dbHelper = new ExpDataBase(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        //Get global settings
        mGlobalSettings = dbHelper.getGlobalSettings(db);
        
        //Update every trip
        dbHelper.updateAllTripStatus(db);
        
        //get last currency update
        long lastTimeUpdated = dbHelper.getTimeStampOfCurrencyUpdate(db);
                
        //Check if the basic stuff are in order
        boolean hasChanged = false;
        //Update reference currency
        if (mGlobalSettings.mRefCurrency.equals("None"))
        {
	        Currency curr = Currency.getInstance(Locale.getDefault());
	        mGlobalSettings.mRefCurrency = curr.getCurrencyCode();
	        dbHelper.increaseorResetCurrencyCounter(db,mGlobalSettings.mRefCurrency, false);
            hasChanged = true;
        }
        //Update hourformat
        if (mGlobalSettings.mHourFormat.equals("None")) 
        {
        	String tt = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.TIME_12_24);
            // Prefixing "-" makes a null setting become "-null" instead of throwing on equals. Any
            // value but "24", null included, falls back to the 12-hour pattern.
            String hourType = "-" + tt;
            String timeFormat = ExpConst.AMPM_STRING;
            if (hourType.equals("-24"))
                timeFormat = ExpConst.H24_STRING;
            
            mGlobalSettings.mHourFormat = timeFormat;
            hasChanged = true;
        }
        //UpdateDate Format
        if (mGlobalSettings.mDateFormat.equals("None")) 
        {
        	android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            String dateFormat = "yyyy/MM/dd";
            if (dateFormat != null) {
            	mGlobalSettings.mDateFormat = dateFormat;
            	hasChanged = true;
            }
        }

        //Save global settings if changed.
        if (hasChanged) {
            // Settings are written back only when at least one "None" default was replaced.
            dbHelper.setGlobalSettings(db,mGlobalSettings);
        }
        
        // The database is closed here and reopened read-only below only for the shortcut actions.
        db.close();
        
        //create directories for the files generated by the app
        File dir_path = new File(mGlobalSettings.mDir_Path);
        File audio_path = new File(mGlobalSettings.mAudio_Path);
        File img_path = new File(mGlobalSettings.mImg_Path);
    	File files_path = new File(mGlobalSettings.mFiles_Path);
        
        //Create necessary folders in external memory for storing stuff generated by app
		if (dir_path.exists() == false) {
			dir_path.mkdirs();
			audio_path.mkdirs();
			img_path.mkdirs();
			files_path.mkdirs();
			
		} else {
			if (!audio_path.exists()) audio_path.mkdirs();
			if (!img_path.exists()) img_path.mkdirs();
			if (!files_path.exists()) files_path.mkdirs();
		}
		
        //the intent is to escape from the OnCreate without showing the trip activity.
        String act = this.getIntent().getAction();
        
        //Negative when the last currency update is older than one day
        lastTimeUpdated = lastTimeUpdated - mCurrentTimeMillis + 86400000L;

        // A null action ends the chain here, so with no action neither a shortcut nor the currency
        // refresh runs.
        if (act == null) {
        	
        } else if (act.equals(ExpConst.ADDEXPENSEEXPACTION) ||
        		act.equals(ExpConst.ADDEXPENSEPHOTOACTION) ||
        		act.equals(ExpConst.ADDEXPENSELISTACTION) ||
        		act.equals(ExpConst.ADDEXPENSEMICROACTION)
        		){
            //get info, add new expense
        	db = dbHelper.getReadableDatabase();
        	final ArrayList<Long> listActiveTrips = dbHelper.getAllActiveTrips(db);
        	final ArrayList<String> listActiveTripNames = dbHelper.getAllActiveTripNames(db);
        	db.close();
        	
        	// With no active trips only a toast is shown and the trip list stays on screen.
        	if (listActiveTrips.size() == 0) {
        		Toast.makeText(this, this.getString(R.string.No_active_trips), Toast.LENGTH_LONG).show();
        	} else {
        		final int action;
	        	// Shortcut action codes passed on as ShortCutEditExpense. Anything else also adds a
	        	// plain expense.
	        	if (act.equals(ExpConst.ADDEXPENSEEXPACTION)) action = ExpConst.ADDEXPENSENOTHING;
	        	else if (act.equals(ExpConst.ADDEXPENSEPHOTOACTION)) action = ExpConst.ADDEXPENSEPHOTO;
	        	else if (act.equals(ExpConst.ADDEXPENSEMICROACTION)) action = ExpConst.ADDEXPENSEMICRO;
	        	else if (act.equals(ExpConst.ADDEXPENSELISTACTION)) action = ExpConst.ADDEXPENSELIST;
	        	else action = ExpConst.ADDEXPENSENOTHING;
	        	
	        	// With exactly one active trip the expense screen opens at once; only two or more
	        	// trips need a choice.
	        	if (listActiveTrips.size() > 1) {
	        		// The dialog size comes from the names list while the ids come from the other
	        		// list; they must stay the same length.
	        		final int size = listActiveTripNames.size();
	        		final String[] names = new String[size];
	        		for (int i = 0; i < size; ++i) {
	        			names[i] = listActiveTripNames.get(i);
	        		}
	        		
		        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        	builder.setTitle(R.string.Choose_Active_Trip)
		        	.setItems(names, new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which) {
		        			// which indexes the names array, and the same index is used on
		        			// listActiveTrips, so both queries must return trips in the same order
		        			// and count.
		        			goToAddEditExpenses(listActiveTrips.get(which).longValue(), action);
		        			dialog.dismiss();
		        		}
		        	});
		        	AlertDialog alert = builder.create();
		        	alert.show();
	        	} else {
	        		goToAddEditExpenses(listActiveTrips.get(0).longValue(), action);
	        	}
        	}
        } 
        else if (lastTimeUpdated < 0) {
        		// Reached only when an action is present but is none of the four shortcuts, and
        		// the last currency update is over a day old.
        		ExpConst.refreshImportantCurrencies(this, mGlobalSettings.mRefCurrency);
        }
        
        updateLocation();
    }
    
    /**
     * Add expense directly without showing trips.
     * 
     * @param trip_id trip where the expense is added
     * @param action shortcut action to perform
     */
    public void goToAddEditExpenses(long trip_id, int action) {
        Intent intent = new Intent();
        intent.setClass(this,AddEditExpenses.class);
        // These extra keys must match the ones AddEditExpenses reads. ShortCutEditExpense carries
        // the action code chosen in onCreate.
        intent.putExtra("PutAddExpenseinTrip_ID", trip_id);
        intent.putExtra("ShortCutEditExpense", action);
        intent.putExtra("PutAddExpenseIcon_ID", -1);
        intent.putExtra("PutAddExpenseCategory","None");
        intent.putExtra("PutAddExpenseSubcategory", "None");
        intent.putExtra("PutAddExpenseComment", "None");
        startActivity(intent);
    }
    
    
    /**
     * Respond to back button, hide layouts
     * 
     */
    @Override
   	public void onBackPressed() 
   	{
   		// Back first closes an open menu. The activity finishes only when no menu was open.
   		if (!hideLayouts()) this.finish();
    }
    
    
    /**
     * Free the ad banner and stop the location updates if the second fix has not come yet.
     */
    @Override
    protected void onDestroy() 
    {
    	// The banner is null when no network was found at startup, since it is only created then.
    	if (this.mAdBanner != null) {
    		this.mAdBanner.destroy();
    	}
    	this.mLocationManager.removeUpdates(this.mLocationListener);
    	
        super.onDestroy();
    }
    
    
    
    /**
     * Save the order style when the app is paused
     */
    @Override
    protected void onPause(){
    	super.onPause();
    	
    	// getPreferences is private to this activity, so these keys are not shared with other
    	// screens. commit writes synchronously before the pause completes.
    	SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
    	
    	editor.putInt("tripOrderby", mOrderby);
    	editor.putInt("tripOrderOrientation", mOrderOrientation);
    	editor.putString("tripOrderbyTitle", mOrderbyString);
    	editor.putInt("tripViewHint", mViewHint);
    	editor.putBoolean("tripAskForRateApp", mShowRateAppDialog);
    	editor.putInt("tripEnterTimesCounter", mEnterTimesCounter);

    	editor.commit();
    }

	/**
	 * Restore order style when the app is resumed and refresh the list.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		     	
		ExpDataBase dbHelper = new ExpDataBase(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		mGlobalSettings = dbHelper.getGlobalSettings(db);
		db.close();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// The defaults here match the field initializers (by name, descending, hints visible,
		// dialog allowed, counter 0), except that the title uses the localized string.
		mOrderbyString = prefs.getString("tripOrderbyTitle", getString(R.string.Name));
        mTextViewOrderbyTitle.setText(mOrderbyString);
        mOrderby = prefs.getInt("tripOrderby", ExpConst.ORDERBY_NAME);
        mOrderOrientation = prefs.getInt("tripOrderOrientation", ExpConst.ORDER_DESC);
        mViewHint = prefs.getInt("tripViewHint", View.VISIBLE);
        mShowRateAppDialog = prefs.getBoolean("tripAskForRateApp", true);
        mEnterTimesCounter = prefs.getInt("tripEnterTimesCounter", 0);
        
        // The toggle must mirror mOrderOrientation: checked means descending, as set in
        // onClickChangeOrderOrientation.
        if (mOrderOrientation == ExpConst.ORDER_DESC) {
        	mButtonOrderOrientation.setChecked(true);
        } else {
        	mButtonOrderOrientation.setChecked(false);
        }
        
		refreshTripList();
		
		// The counter rises on every resume. Values 1 to 7 do nothing; on the 8th resume it resets
		// to 0, and the dialog appears only if the user has not declined or rated. The reset
		// happens even when the dialog is disabled.
		++mEnterTimesCounter;
		if (mEnterTimesCounter > MIN_ENTER_TIMES_RATE_APP) {
			mEnterTimesCounter = 0;
			if (mShowRateAppDialog) showRateAppDialog();
		}
	}
	
	/**
	 * Show the list of trips
	 */
	private void refreshTripList() {
		// Views and both lists are emptied before rebuilding so rows are not added twice.
		mLayoutListTrips.removeAllViews();
		this.mListOfRows.clear();
        this.mListOfTrips.clear();

		//Retrieve listOfTrips from DB
        getInfoAboutTrips();
        
        final int size = mListOfTrips.size();
        	
        if (size > 0) {
	        for (int i = 0; i < size; ++i) {
	        	TripRow temp = new TripRow(this,i,mListOfTrips.get(i));
	        	LinearLayout laySep = new LinearLayout(this);
	        	// The height is in pixels, not dp, so the gap between rows varies with screen
	        	// density.
	        	laySep.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
	        	mListOfRows.add(temp);
	        	mLayoutListTrips.addView(temp.mLayoutMain);
	        	mLayoutListTrips.addView(laySep);
	        }
        }
	}

	/**
	 * Retrieve layout/buttons/layouts/views for this activity
	 * 
	 */
	void getLayoutIDs() {
		this.mLayoutListTrips = (LinearLayout) findViewById(R.id.listViewTripsMain);
		this.mTextViewNumberOfTrips = (TextView) findViewById(R.id.textViewNumberOfTrips);
		this.mButtonOrderOrientation = (ToggleButton) findViewById(R.id.toggleButtonAscDescTrips);
		this.mTextViewOrderbyTitle = (TextView) findViewById(R.id.textViewOrderColumnTrips);
		this.mLayoutGoToSettings = (LinearLayout) findViewById(R.id.layoutShowGoToSettingsMain);
		this.mLayoutOverflow = (LinearLayout) findViewById(R.id.layoutOverflowOptionsTrips);
		this.mLayoutOrderBy = (LinearLayout) findViewById(R.id.layoutOrderByOptionsTrips);
        this.mLayoutOrderBySelector = (LinearLayout)findViewById(R.id.layoutOrderByTripsMain);
		this.mLayoutForClosingMenu = (LinearLayout) findViewById(R.id.layoutForClosingMenuTrips);
        this.mLayoutHint = (LinearLayout) findViewById(R.id.layoutShowHintsMain);
        this.mLayoutAddTripHint = (LinearLayout) findViewById(R.id.layoutShowAddNewTripHint);

        //Set ADs
        this.mTextMyAd = (TextView) findViewById(R.id.textViewAdMain);
    	// Network availability is checked once, at creation; the ad area is not rebuilt if
    	// connectivity changes later.
    	if (ExpConst.isNetworkAvailable(this)) {
    		this.mTextMyAd.setVisibility(View.GONE);
            this.mAdBanner = Utils.BannerConfigureAndShowInRelativeLayoutAtBottom(this, R.id.advertisementMain, this.mAdBanner, "YOUR_TAPPX_KEY");
    	} else {
    		findViewById(R.id.advertisementMain).setVisibility(View.GONE);
    		this.mTextMyAd.setVisibility(View.VISIBLE);
    	}
        
		//Set some layouts to GONE at the beginning.
        this.mLayoutForClosingMenu.setVisibility(View.GONE);
        // The menus start INVISIBLE rather than GONE. Open/closed checks elsewhere compare only
        // with VISIBLE, so either hidden state counts as closed.
        this.mLayoutOverflow.setVisibility(View.INVISIBLE);
        this.mLayoutOrderBy.setVisibility(View.INVISIBLE);
        this.mLayoutGoToSettings.setVisibility(View.GONE);
        this.mImageDrawer = (ImageView)findViewById(R.id.imageViewDrawerMain);
	}

	/**
	 * Every time that the OverFlow Button is tapped, react with actions.
	 * 
	 * @param button : Button that triggered the action 
	 */
    public void onClickOverFlowOptions(View button) {
    	// Any overflow choice closes open menus before acting.
    	hideLayouts();
    	
        //Read tag
        final String tag = button.getTag().toString();
        
        if(tag.equals("newtrip")){
	        Intent overFlowIntent = new Intent();
	        overFlowIntent.setClass( this, AddEditTrip.class );
	        overFlowIntent.putExtra("PutExpenseToAddTrip_ID",0L);
	        startActivity(overFlowIntent);
        }
        else if(tag.equals("download")){
        	Intent intent = new Intent(Intent.ACTION_VIEW); 
        	intent.setData(Uri.parse("market://details?id=es.ralnovia.expensesonthego")); 
        	startActivity(intent);
        }
        else if(tag.equals("checklist")){ 
        	queryTrips(false);
        }
        else if(tag.equals("settings")){
	        Intent overFlowIntent = new Intent();
	        overFlowIntent.setClass( this, ExpSettings.class );
	        startActivity(overFlowIntent);
        }
        else if(tag.equals("backup")){ Toast.makeText(this, R.string.Only_premium, Toast.LENGTH_SHORT).show();        }
        else if(tag.equals("map")){
	        Intent overFlowIntent = new Intent();
	        overFlowIntent.setClass( this, MapActivity.class );
	        overFlowIntent.putExtra("GetMapTrip_ID",-1);
	        startActivity(overFlowIntent);
        }
        else if(tag.equals("about")){
        	AboutDialog aboutDialog = new AboutDialog(this);
    		aboutDialog.show();
        }
        else if(tag.equals("help")){
            HelpDialog helpDialog = new HelpDialog(this);
            // requestWindowFeature must come before the dialog content is created by show, while
            // the icon can only be set after show.
            helpDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            helpDialog.setTitle(R.string.Help_title);
            helpDialog.show();
            helpDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_dialog_info);
        }
        else if(tag.equals("graph")){ queryTrips(true); }
        else{
	        //"converter"
	        Intent overFlowIntent = new Intent();
	        overFlowIntent.setClass( this, CurrConverter.class );
	        startActivity(overFlowIntent);
        }
    }

    /**
     * Go to settings
     * 
     * @param button
     */
	public void onClickGoToSettings(View button){
		Intent overFlowIntent = new Intent();
        overFlowIntent.setClass( this, ExpSettings.class );
        startActivity(overFlowIntent);
	}

    
	
	/**
	 * Change order style orientation and reorder with the new style.
	 * 
	 * @param button : Button that triggered the action 
	 */
	public void onClickChangeOrderOrientation(View button){
		hideLayouts();
		// Checked maps to descending and unchecked to ascending. The value is saved in onPause and
		// restored in onResume.
		if (mButtonOrderOrientation.isChecked()) 
			mOrderOrientation = ExpConst.ORDER_DESC;
		else
			mOrderOrientation = ExpConst.ORDER_ASC;
		refreshTripList();
	}
	
	/**
	 * Every time that the OrderBy Button is tapped, it indicates with which field must 
	 * order the entries and reorder.
	 * 
	 * @param button : Button that triggered the action 
	 */
    public void onClickChangeOrderBy(View button) {
        //Read tag
        final String tag = button.getTag().toString();
        
        hideLayouts();
        
        // Any tag other than Name and Time orders by balance, which is the amount spent.
        if(tag.equals("Name")){
        	mOrderby = ExpConst.ORDERBY_NAME;
            mOrderbyString = getString(R.string.Name);
        }else if(tag.equals("Time")){
        	mOrderby = ExpConst.ORDERBY_TIME;
            mOrderbyString = getString(R.string.Time);
        }
        else {
        	mOrderby = ExpConst.ORDERBY_QUANTITY;
            mOrderbyString = getString(R.string.Balance);
        }
        
        mTextViewOrderbyTitle.setText(mOrderbyString);

        refreshTripList();
    }
    
    /**
     * Toggle layouts
     * 
     * @param buttons
     */
    public void onClickToggleLayout (View buttons) {
    	final String tag = buttons.getTag().toString();
    	
        // Opening one menu always closes the other first. The full-screen closing layout is shown
        // while a menu is open so a tap anywhere else reaches onClickHideLayouts.
        if (tag.equals("overflow")) {
        	if (mLayoutOrderBy.getVisibility() == View.VISIBLE) {
        		mLayoutOrderBy.startAnimation(mAnimClose);
        		mLayoutOrderBy.setVisibility(View.GONE);
        	}
        	
        	if (mLayoutOverflow.getVisibility() == View.VISIBLE) {
        		mLayoutForClosingMenu.setVisibility(View.GONE);
            	mLayoutOverflow.startAnimation(mLeftClose);
            	mLayoutOverflow.setVisibility(View.INVISIBLE);
            	mImageDrawer.startAnimation(mRightNormal);
            } else {
            	mLayoutForClosingMenu.setVisibility(View.VISIBLE);
            	mLayoutOverflow.startAnimation(mLeftOpen);
            	mLayoutOverflow.setVisibility(View.VISIBLE);
            	mImageDrawer.startAnimation(mRightShrink);
            }
        } else {
        	if (mLayoutOverflow.getVisibility() == View.VISIBLE) {
        		mLayoutOverflow.startAnimation(mLeftClose);
        		mLayoutOverflow.setVisibility(View.GONE);
        		mImageDrawer.startAnimation(mRightNormal);
        	}
        	
        	if (mLayoutOrderBy.getVisibility() == View.VISIBLE) {
        		mLayoutForClosingMenu.setVisibility(View.GONE);
            	mLayoutOrderBy.startAnimation(mAnimClose);
            	mLayoutOrderBy.setVisibility(View.INVISIBLE);
            } else {
            	mLayoutForClosingMenu.setVisibility(View.VISIBLE);
            	mLayoutOrderBy.startAnimation(mAnimOpen);
            	mLayoutOrderBy.setVisibility(View.VISIBLE);
            }
        }
    } 
    
    /**
     * Ask the user to rate the app
     */
    public void showRateAppDialog(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.Rate_app)
		.setMessage(R.string.Do_you_wanna_rate_app)
		.setPositiveButton(R.string.Rate_app,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mShowRateAppDialog = false;
			        Intent intent = new Intent(Intent.ACTION_VIEW); 
			        intent.setData(Uri.parse("market://details?id=es.ralnovia.expensesonthegofree")); 
			        startActivity(intent);
				    dialog.cancel();
				}
			}
		)
		.setNegativeButton(R.string.Never,
				new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   mShowRateAppDialog = false;
					   dialog.cancel();
				   }
			}
		)
		.setNeutralButton(R.string.Later,
				new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   dialog.cancel();
				   }
			}
		)
		.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

    /**
     * Hide layouts when tapping on an empty area
     * @param buttons
     */
	public void onClickHideLayouts(View buttons){
		hideLayouts();
	}
	
	
	/**
     * Hide hint
     * @param buttons
     */
	public void onClickRemoveHint(View buttons){
		hideLayouts();
		// mViewHint holds a View visibility constant, applied as is when the list is refreshed.
		mViewHint = View.GONE;
		mLayoutHint.setVisibility(mViewHint);
	}
	
	/**
	 * Hides Overflow layout or Order by Layout if they are shown.
	 */
	private boolean hideLayouts() {
		// Returns true if at least one menu was open and got closed; onBackPressed relies on this.
		boolean wasOpen = false;
		mLayoutForClosingMenu.setVisibility(View.GONE);
		
		if (this.mLayoutOrderBy.getVisibility() ==View.VISIBLE){
			this.mLayoutOrderBy.startAnimation(mAnimClose);
			this.mLayoutOrderBy.setVisibility(View.INVISIBLE);
			wasOpen = true;
		}
		
		if (this.mLayoutOverflow.getVisibility() == View.VISIBLE){
			this.mLayoutOverflow.startAnimation(mLeftClose);
			this.mLayoutOverflow.setVisibility(View.INVISIBLE);
			this.mImageDrawer.startAnimation(mRightNormal);
			wasOpen = true;
		}
		
		return wasOpen;
	}

	/**
	 * Only available in the premium version
	 */
	public void queryTrips(boolean isGraph) {
		Toast.makeText(this, R.string.Only_premium, Toast.LENGTH_SHORT).show();
	}

    /**
     * Get info from Database and sort ArrayList<TripInfo> by the right criteria
     * 
     */
    private void getInfoAboutTrips() 
    {
        ExpDataBase dbHelper = new ExpDataBase(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        //Update every trip
        dbHelper.updateAllTripStatus(db);

        mListOfTrips.clear();
        // The list is replaced by the database result, which is already sorted by mOrderby and
        // mOrderOrientation.
        mListOfTrips = dbHelper.getListOfTrips(db,mOrderby,mOrderOrientation);
        db.close();

        //Ask the user to go to settings if there are no trips and the user name is the default one
        if ((mListOfTrips.size() == 0)&&(mGlobalSettings.mUserName.equals("User"))) {
            this.mLayoutGoToSettings.setVisibility(View.VISIBLE);
        }else{
            this.mLayoutGoToSettings.setVisibility(View.GONE);
        }

        // The empty-string prefix matters: setText with a bare int would treat the count as a
        // string resource id.
        this.mTextViewNumberOfTrips.setText(""+mListOfTrips.size());
        
        //Set the visibility of hints
    	if (mListOfTrips.size() == 0) {
    		this.mLayoutAddTripHint.setVisibility(View.VISIBLE);
    		this.mLayoutHint.setVisibility(View.GONE);
    	} else {
    		this.mLayoutAddTripHint.setVisibility(View.GONE);
    		this.mLayoutHint.setVisibility(mViewHint);
    	}
    	
    	//Show the order selector only when there are enough trips
    	if (mListOfTrips.size() >= MIN_TRIPS_FOR_ORDER) {
    		this.mLayoutOrderBySelector.setVisibility(View.VISIBLE);
    	} else {
    		this.mLayoutOrderBySelector.setVisibility(View.GONE);
    	}
    }
    
    /*update current location*/
    private void updateLocation() {
    	this.mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    	this.mLocationChanges = 0;
    	
		// LocationListener
		this.mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			checkIfEnoughUpdates();
		}
	
		public void onProviderDisabled(String provider) {}
		
		public void onProviderEnabled(String provider) {}
	
		public void onStatusChanged(String provider, int status, Bundle extras) {} };
		
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// With enabledOnly true, a null result means no suitable provider is enabled, and no
		// updates are requested.
		final String provider = this.mLocationManager.getBestProvider(criteria, true);

		if (provider != null) {
		// Zero minimum time and distance deliver every fix as it arrives.
		this.mLocationManager.requestLocationUpdates(provider, 0, 0,this.mLocationListener);}
    }
    
    /**
     * Turn off location updates after the second update
     */
    private void checkIfEnoughUpdates() {
    	// The fix itself is not read here. The listener is removed on the second fix, so only a
    	// brief burst of updates is requested.
    	++this.mLocationChanges;
    	if (this.mLocationChanges > 1)
    		this.mLocationManager.removeUpdates(this.mLocationListener);
    }

	/**
	 * Define animations for opening/closing layouts
	 */
	private void defineAnimators() {
        //Create open and closing animations
		mAnimOpen = new ScaleAnimation(1.f, 1.f, 0.f, 1.f);
		mAnimOpen.setDuration(ExpConst.ANIMATION_OPEN_TIME);
		mAnimClose = new ScaleAnimation(1.f, 1.f, 1.f, 0.f);
		mAnimClose.setDuration(ExpConst.ANIMATION_CLOSE_TIME);
		// The drawer icon stretches to 1.5 times its width and switches to the half image when the
		// animation ends; mRightNormal restores the full image as it starts.
		mRightShrink = new ScaleAnimation(1.f, 1.5f, 1.f,1.f);
		mRightShrink.setDuration(ExpConst.ANIMATION_CLOSE_TIME);
		mRightShrink.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {mImageDrawer.setImageResource(R.drawable.ic_action_drawer_half);}});
		mRightNormal = new ScaleAnimation(.5f, 1.f, 1.f,1.f);
		mRightNormal.setDuration(ExpConst.ANIMATION_OPEN_TIME);
		mRightNormal.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {mImageDrawer.setImageResource(R.drawable.ic_action_drawer);}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {}});
		
		// Offsets are fractions of the overflow layout's own width, so -1 places it fully off the
		// left edge.
		mLeftOpen = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
		mLeftClose = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
		// Openings and closings last as long as the order-by animations.
		mLeftOpen.setDuration(ExpConst.ANIMATION_OPEN_TIME);
		mLeftClose.setDuration(ExpConst.ANIMATION_CLOSE_TIME);
	}

	/**
	 * Ad events need no reaction here; the banner handles itself.
	 */
	@Override
	public void onDismissScreen(Ad arg0) {}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {}

	@Override
	public void onLeaveApplication(Ad arg0) {}

	@Override
	public void onPresentScreen(Ad arg0) {}

	@Override
	public void onReceiveAd(Ad arg0) {}
	
	/**
	 * Class for storing the calendar entries
	 */
	class ExpOTGoCalendar {
		public String name = null;
		public String id = null;
		
		public ExpOTGoCalendar(String _name, String _id) {
			this.name = _name;
			this.id = _id;
		}
		
		/**
		 * Return name for showing in the ListAdapter
		 */
		@Override
		public String toString() {
			// Adapters that call toString show the name only.
			return this.name;
		}
	}
}
