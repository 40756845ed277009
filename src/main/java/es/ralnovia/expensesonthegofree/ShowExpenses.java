/*
 * Shows one trip's expenses and incomes as a scrolling report: a header with budget, spending,
 * dates and people, then rows built from the database, either as a flat list or inside groups with
 * a toggle. onCreate binds views, strings, animations and listeners and reads the trip ID from the
 * intent. Each onResume reloads trip data through getInfofromDB, refreshes the header with
 * updateTextViews and rebuilds the rows with populateList, which queries the expenses again sorted
 * by the current column. mGroupByCode, mGroupbyTable and mOrderGroupBy are shared state that
 * decide query order, grouping and group sorting. A scroll listener pins a copy of the open
 * group's header over the list, and row clicks open other activities with the trip and expense IDs
 * as extras.
 */
package es.ralnovia.expensesonthegofree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tappx.ads.exchange.TAPPXAdView;
import com.tappx.ads.exchange.TAPPXInterstitialAd;
import com.tappx.ads.exchange.Utils;

import es.ralnovia.expensesonthegofree.adapter.GroupExpenses;
import es.ralnovia.expensesonthegofree.dialog.ShowPictureDialog;
import es.ralnovia.expensesonthegofree.info.BudgetInfo;
import es.ralnovia.expensesonthegofree.info.ExpenseInfo;
import es.ralnovia.expensesonthegofree.info.GlobalSettingsInfo;
import es.ralnovia.expensesonthegofree.info.PeopleInfo;
import es.ralnovia.expensesonthegofree.info.TripInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

import java.io.File;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class ShowExpenses extends Activity {

	// Context and display helpers
	private Context mContext = this;
	/**
	 * Obtained in defineAnimatorsAndClickListener and used to give 50 ms of feedback on a row long
	 * click.
	 */
	Vibrator mVibra;
	/**
	 * Screen density, set in getLayoutIDs before defineAnimatorsAndClickListener uses it for the
	 * 2dp separator size and before rows scale pictures to 50dp.
	 */
	private float mDp;
	private int mSepColor;

	// Private properties
	private ArrayList<ExpenseInfo> mListOfExpenses = new ArrayList<ExpenseInfo>();
	/**
	 * Per-currency budget and spent totals for the trip, one entry per currency, read in
	 * updateTextViews to build the header strings.
	 */
	private ArrayList<BudgetInfo> mCurrBudgetList = new ArrayList<BudgetInfo>();
	private ArrayList<PeopleInfo> mPeopleList = new ArrayList<PeopleInfo>();
	private GlobalSettingsInfo mGlobalSettings;
	private TripInfo mTripInfo;
	/**
	 * Result of getDifferentCurrFromTrip. Only the value 1 makes group headers show a
	 * local-currency sum next to the reference sum.
	 */
	private int mDifferentCurrNoRefCurr = 0;
	private long mTrip_id; //Trip Table
	/**
	 * mGroupbyTable is the column passed to the expense query as its sort key. Grouping in
	 * populateList joins only neighbouring rows, so this column must keep rows with equal titles
	 * together.
	 */
	private String mGroupbyString, mGroupbyTable = ExpDataBase.TIME;
	/**
	 * Sort direction for the query, reset by every getInfofromDB call, so any value set here is
	 * overwritten before it is used.
	 */
	private String mOrientation = "ASC";

	// Private properties for strings
	private String mTimezoneCurrent;
	private String mUnknownString;
	private String mTimeFormat;
	private String [] mStringGroupBy;
	private String [] mStringOrderBy;
	private Comparator<GroupExpenses> mCompareSpent;

	// Private Properties for the UI setup
	private int mGroupByCode = ExpConst.GROUPBY_NOTHING;
	/**
	 * Compared against ExpConst.ORDERBY_BALANCE in handleOrderBy and arrangeGroupsAndAdd. Any
	 * other value leaves groups in query order.
	 */
	private int mOrderGroupBy = 3;
	/**
	 * Index in mGroupList of the group whose header is pinned, or -1 when none is pinned.
	 * arrangeFloatingGroup rebuilds the pinned header only when this changes.
	 */
	private int mCurrentFloatingGroup = -1;
	/**
	 * Visibility applied to the hint layout when the list has rows. It is View.GONE once the hint
	 * is dismissed and is saved in onPause so it stays hidden.
	 */
	private int mViewHint;
	/**
	 * Counts resumes with a network, is persisted across pauses and is reset when an interstitial
	 * is shown.
	 */
	private int mInterstitialCounter = 0;
	private final int mMaxInterstitialCounter;
	/**
	 * Groups built by the last populateList, in display order. The scroll listener and
	 * arrangeFloatingGroup index into this list.
	 */
	private ArrayList<GroupExpenses> mGroupList = new ArrayList<GroupExpenses>();
	private ScrollView mScrollViewExpenses;
	private LinearLayout mLayoutParentShowExpenses;
	private LinearLayout mLayoutHint;
	private LinearLayout mLayoutAddExpenseHint;
	private LinearLayout mLayoutFloatingGroup;
	private LinearLayout mLayoutOverflow;
	private LinearLayout mLayoutForClosingMenu;
	private LinearLayout mLayoutSplitExpenses;
	private TextView mTextViewBudget;
	private TextView mTextViewSpent;
	private TextView mTextViewTotalSpent;
	private TextView mTextViewTripName;
	private TextView mTextViewTimeTrip;
	private TextView mTextViewPeople;
	private TextView mTextViewExpenses;
	private TextView mTextViewNumberItems;
	private TextView mTextViewGroupbyTitle;
	private TextView mTextViewOrderbyTitle;
	private LinearLayout.LayoutParams mParMatchParent;
	private LinearLayout.LayoutParams mParWeigth;
	private LinearLayout.LayoutParams mParWrapAround;
	private LinearLayout.LayoutParams mGroupMainLayout;
	private View.OnClickListener mOnPictureClick;
	private View.OnClickListener mOnItemClick;
	private View.OnLongClickListener mOnItemLongClick;
	private LinearLayout.LayoutParams mParSep;

	// Ad
	private TAPPXAdView mAdBanner;
	private TAPPXInterstitialAd mAdInterstitial;

	//Animations
	ScaleAnimation mAnimOpen, mAnimClose, mAnimPanOpen, mAnimPanClose, mAnimOpenGroup;

	/**
	 * A fixed cap of 5 makes an interstitial load on the resume after the counter has reached 5,
	 * so one network resume in six shows an ad.
	 */
	public ShowExpenses() {
		mMaxInterstitialCounter = 5;
	}

	// Called when the activity is first created
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Order matters here: getLayoutIDs sets mDp, which defineAnimatorsAndClickListener needs
		// for its separator sizes. defineStrings must also run before handleGroupBy writes into
		// mStringOrderBy.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Hide Title
		setContentView(R.layout.layout_showexpenses);

		getLayoutIDs();
		defineStrings(); //Based on the language
		defineAnimatorsAndClickListener();

		//Get from Trip
		Bundle extras = getIntent().getExtras(); 
		// getLong returns 0 when the extra is absent, and that 0 is then used as the trip ID for
		// every query.
		mTrip_id = extras.getLong("PutShowExpenseinTrip_ID");

		//Get Timezone, for comparison if there will be a change in the timestamp or not
		Calendar c = new GregorianCalendar();
		// The device time zone is captured once. Rows whose stored zone differs get the zone name
		// appended to their time.
		mTimezoneCurrent = c.getTimeZone().getID();
	}

	/**
	 * Back first closes an open overflow menu. Only when nothing was open does it leave the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		//Close the overflow menu first, otherwise finish
		if(!hideLayouts()) finish();
	}

	/**
	 * Persists the hint visibility and the ad counter so that getSharedPreferences can restore
	 * them on the next onResume.
	 */
	@Override
	protected void onPause(){
		//We call super.
		super.onPause();

		//Save the stuff
		SharedPreferences.Editor prefs = getPreferences(MODE_PRIVATE).edit();
		prefs.putInt("ExpensesViewHint", mViewHint);
		prefs.putInt("ExpensesInterstitialCounter", mInterstitialCounter);
		// commit writes synchronously before onPause returns.
		prefs.commit();
	}

	/**
	 * Called when the activity returns to the foreground
	 * Never assume that another activity will be running when this one resumes, Android does
	 * internal optimizations and bumps down activity priority
	 */
	@Override
	protected void onResume() {

		//First call super:
		super.onResume();

		//Get Values from DataBase and displays update
		getInfofromDB(false);
		// The split-expenses bar starts as GONE from getLayoutIDs and is made visible only for
		// trips with more than one person.
		if(mTripInfo.mN_people > 1) mLayoutSplitExpenses.setVisibility(View.VISIBLE);

		// Preferences are read after the trip data and before populateList, because populateList
		// applies mViewHint to the hint layout.
		getSharedPreferences();
		// updateTextViews must run before populateList because it sets mTimeFormat, which
		// createNewRow uses to format each row's time.
		updateTextViews();
		populateList();

		// Advertisement
		if(ExpConst.isNetworkAvailable(this)) {
			// Post-increment compares the old value: a saved counter of 0 to 4 only increments,
			// while a saved 5 shows the ad and resets to 0. Resumes without a network leave the
			// counter unchanged.
			if(mInterstitialCounter++ >= mMaxInterstitialCounter) {
				mInterstitialCounter = 0;
				Toast.makeText(this, R.string.loading_ad, Toast.LENGTH_SHORT).show();
				mAdInterstitial = Utils.InterstitialConfigureAndShow(this, "YOUR_TAPPX_AD_UNIT_ID");
			}
		}
	}

	/**
	 * The banner exists only if a network was available when getLayoutIDs ran, hence the null
	 * check.
	 */
	@Override
	protected void onDestroy() {
		if(mAdBanner != null) mAdBanner.destroy();
		super.onDestroy();
	}

	/**
	 * Defaults are a visible hint and a zeroed ad counter when nothing has been saved yet.
	 */
	private void getSharedPreferences() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		mViewHint = prefs.getInt("ExpensesViewHint", View.VISIBLE);
		mInterstitialCounter = prefs.getInt("ExpensesInterstitialCounter", 0);
	}
	
	/**
	 * Binds every view used later, hides the split bar and the overflow menu, and reads the
	 * density, separator colour and unknown-location text. It also installs the scroll tracking
	 * that drives the pinned group header.
	 */
	private void getLayoutIDs() {
		
		//Layouts
		mLayoutSplitExpenses = (LinearLayout) findViewById(R.id.linearLayoutSplitShowExpenses);
		// Kept hidden until onResume finds more than one person in the trip.
		mLayoutSplitExpenses.setVisibility(View.GONE);
		
		//Overflow
		mLayoutOverflow = (LinearLayout) findViewById(R.id.layoutOverflowOptionsExpenses);
		mLayoutForClosingMenu = (LinearLayout) findViewById(R.id.layoutForClosingMenuExpenses);
		mLayoutFloatingGroup = (LinearLayout) findViewById(R.id.layoutGroupFloatingExpenses);
		mLayoutOverflow.setVisibility(View.GONE);
		mLayoutForClosingMenu.setVisibility(View.GONE);

		//Budget & Spending
		mTextViewBudget = (TextView) findViewById(R.id.textViewTripBudgetExpenses);
		mTextViewSpent = (TextView) findViewById(R.id.textViewSpentExpenses);
		mTextViewTotalSpent = (TextView) findViewById(R.id.textViewTotalSpentExpenses);
		mTextViewTripName = (TextView) findViewById(R.id.textViewTripNameExpenses);
		mTextViewTimeTrip = (TextView) findViewById(R.id.textViewTimeExpenses);
		mTextViewNumberItems = (TextView) findViewById(R.id.textViewItemNumberExpenses);

		//People and other info
		mTextViewPeople = (TextView) findViewById(R.id.textViewPeopleExpenses);
		mTextViewExpenses = (TextView) findViewById(R.id.textViewIncomesExpenses);

		//Group by etc TextViews
		mTextViewGroupbyTitle = (TextView) findViewById(R.id.textViewGroupColumnExpenses);
		mTextViewOrderbyTitle = (TextView) findViewById(R.id.textViewOrderColumnExpenses);
		mTextViewGroupbyTitle.setText(R.string.No_Group);
		mTextViewOrderbyTitle.setText(R.string.Time);

		//ListView:
		mLayoutParentShowExpenses = (LinearLayout) findViewById(R.id.linearLayoutShowExpensesList);

		//Spare
		mLayoutHint = (LinearLayout) findViewById(R.id.layoutShowHintsShowExpenses);
		mLayoutAddExpenseHint = (LinearLayout) findViewById(R.id.layoutShowExpensesOptionsHint);

		mUnknownString = getResources().getString(R.string.Unknown);
		mDp = getResources().getDisplayMetrics().density;
		mSepColor = getResources().getColor(R.color.layout_separation);
		// 40dp in pixels, subtracted from a group's bottom so the pinned header disappears
		// slightly before the group's last rows scroll past the top.
		final int dp_40 = (int) (40 * mDp);

		// Finds the first open group that straddles the top edge of the scroll view and pins its
		// header, or unpins with -1 when there is none.
		ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				int currentPos = -1;
				int [] loc_up = new int [2];
				int [] loc_down = new int [2];
				mScrollViewExpenses.getLocationOnScreen(loc_up);
				// Screen Y of the scroll view's top edge, the line each group is tested against.
				int Yzero = loc_up[1];

				int size = mGroupList.size();
				for(int i=0; i<size; i++) {

					GroupExpenses temp = mGroupList.get(i);
					if(temp.mIsOpen) {
						mGroupList.get(i).mTopLayout.getLocationOnScreen(loc_up);
						mGroupList.get(i).mBottomLayout.getLocationOnScreen(loc_down);
						// Example: with density 2, a group bottom at y=900 is treated as y=820 for
						// the test.
						loc_down[1] = loc_down[1] - dp_40;

						// The group must start above the top edge and its adjusted bottom must
						// still be below it. The first open group that matches wins.
						if(loc_up[1] < Yzero && loc_down[1] > Yzero) {
							currentPos = i;
							break;
						}
					}
				}
				
				// The scroll offset minus 10 px is passed so that tapping the pinned header can
				// scroll back to about where the group sits.
				arrangeFloatingGroup(currentPos, mScrollViewExpenses.getScrollY() - 10);
			}
		};
		mScrollViewExpenses = (ScrollView) findViewById(R.id.scrollViewListExpenses);
		// The scroll listener is registered lazily on each touch instead of once at setup.
		mScrollViewExpenses.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The observer is fetched on every touch rather than cached, because a view's
				// ViewTreeObserver can be replaced.
				final ViewTreeObserver observer = mScrollViewExpenses.getViewTreeObserver(); //getting treeObserver each time is needede 
				// Removed first, so each touch leaves the listener registered once.
				observer.removeOnScrollChangedListener(onScrollChangedListener);
				observer.addOnScrollChangedListener(onScrollChangedListener);
								
				// Returning false lets the ScrollView still handle the touch and scroll normally.
				return false;
			}
		});

		//Advertisement
		if(ExpConst.isNetworkAvailable(this)) {
			// The returned banner is kept so that onDestroy can destroy it.
			mAdBanner = Utils.BannerConfigureAndShowInRelativeLayoutAtBottom(this, R.id.advertisementShowExpenses, mAdBanner, "YOUR_TAPPX_AD_UNIT_ID");
		}
	}

	//Update the Top Bar
	private void updateTextViews() {

		// Strings are built by concatenation in currency order and separated by " | ".
		String budgetString = "";
		String spentString = "", spentString_i;
		String totalSpentString = "";
		// Combined date and hour pattern, later used by createNewRow for row times.
		mTimeFormat = mGlobalSettings.mDateFormat + " " + mGlobalSettings.mHourFormat;
		//Number format
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(true);
		nf.setMinimumFractionDigits(0);
		// NumberFormat uses the default locale, so grouping and decimal separators follow the
		// device settings.
		int size = mCurrBudgetList.size();

		for(int i = 0; i<size; i++) {
			BudgetInfo tempCurr = mCurrBudgetList.get(i);
			// Example: mDecimalPlaces 2, spent 1234.5 EUR and budget 2000 give a spent part of
			// "-1,234.5 EUR" and a budget part of "2,000 EUR" in an English locale.
			nf.setMaximumFractionDigits(tempCurr.mDecimalPlaces);
			// Spent is displayed with its sign inverted (0 stays 0, not -0). Maximum fraction digits
			// follow each currency's decimal places, and the minimum is 0, so whole amounts show no
			// decimals.
			spentString_i = nf.format(0 - tempCurr.mSpent) + " ";
			spentString += spentString_i;

			// A budget of zero or less shows only the currency code, with no amount.
			if(tempCurr.mBudget > 0) {
				budgetString += nf.format(tempCurr.mBudget);
				budgetString += " ";
			}
			budgetString += tempCurr.mCurrency;
			spentString += tempCurr.mCurrency;
			// The separator is added after every entry except the last, so "a | b" never ends with
			// a trailing bar.
			if(i != size - 1) {
				budgetString += " | ";
				spentString += " | ";
			}
		}

		//Total spent
		if(size == 1 && mCurrBudgetList.get(0).mCurrency.equals(mGlobalSettings.mRefCurrency)) {
			// When the trip uses exactly one currency and it equals the global reference currency,
			// the total would repeat the spent line, so it is hidden.
			mTextViewTotalSpent.setVisibility(View.GONE);
		} else {
			// The total uses the trip's reference decimal places and is shown with its sign
			// inverted, like the per-currency spent amounts.
			nf.setMaximumFractionDigits(mTripInfo.mRefDecimalPlaces);
			totalSpentString = totalSpentString + nf.format(0 - mTripInfo.mSpent) + " " + mTripInfo.mRefCurrency;
			mTextViewTotalSpent.setText(totalSpentString);
			mTextViewTotalSpent.setVisibility(View.VISIBLE);
		}

		mTextViewSpent.setText(spentString);
		mTextViewBudget.setText(budgetString);
		mTextViewTripName.setText(mTripInfo.mName + " " + getResources().getString(R.string.report));

		String TimeString;
		// A start time of 100 ms or less counts as unset. The header then shows the start date,
		// adds the end date if one is also set, or otherwise shows the creation date.
		if(mTripInfo.mStartTime > 100) { //Something is there	

			Date d = new Date(mTripInfo.mStartTime);
			TimeString = DateFormat.format(mGlobalSettings.mDateFormat, d).toString();
			if(mTripInfo.mEndTime > 100) {
				Date d1 = new Date(mTripInfo.mEndTime);
				TimeString += " - " + DateFormat.format(mGlobalSettings.mDateFormat, d1).toString();
			}

		} else { //SHow created
			Date d = new Date(mTripInfo.mDateCreated);
			TimeString = getResources().getString(R.string.Created_in) + " " + DateFormat.format(mGlobalSettings.mDateFormat, d).toString();
		}

		mTextViewTimeTrip.setText(TimeString);

		//Number of list items
		if(mTripInfo.mNListItems > 0) {
			// The item count is shown only when the trip has list items.
			mTextViewNumberItems.setVisibility(View.VISIBLE);
			mTextViewNumberItems.setText(mTripInfo.mNListItems + " " + getResources().getString(R.string.items));
		} else {
			mTextViewNumberItems.setVisibility(View.GONE);
		}

		//People
		String peopleString = "";
		// People names are joined with " | " in the order getPeopleInfoArrayList returns them.
		size = mPeopleList.size();
		for(int i=0; i<size; i++) {
			peopleString += mPeopleList.get(i).mName;
			if(i != size - 1) peopleString += " | ";
		}
		mTextViewPeople.setText(peopleString);
		//Number of incomes and expenses
		String expensesString = mTripInfo.mN_expenses + " " +
				getResources().getString(R.string.Expenses) + " & " +
				mTripInfo.mN_incomes + " " +
				getResources().getString(R.string.Incomes);
		mTextViewExpenses.setText(expensesString);
	}

	/**
	 * With onlyExpenses false it also reloads the trip, budgets, global settings, currency count
	 * and people. Either way it queries the expense list again, sorted by mGroupbyTable and
	 * mOrientation.
	 */
	private void getInfofromDB(boolean onlyExpenses) {
		//Get Values from trip
		ExpDataBase dbHelper = new ExpDataBase(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase(); //dbHelper is a subclass of SQLiteOpenHelper

		// populateList passes true so that a list rebuild does not reload trip-level data already
		// loaded in onResume.
		if(!onlyExpenses) {
			//GET TRIP NAME and REF INFO + refCurr
			mTripInfo = dbHelper.getTripInfoFromNameorID(db, null, mTrip_id);
			mCurrBudgetList = dbHelper.getCurrBudgetArrayList(db, mTrip_id);
			//For date format and local fields
			mGlobalSettings = dbHelper.getGlobalSettings(db);
			//For not repeating currencies as reference
			mDifferentCurrNoRefCurr = dbHelper.getDifferentCurrFromTrip(db, mTrip_id, false);
			//Choose people
			mPeopleList = dbHelper.getPeopleInfoArrayList(db, mTrip_id);
		}

		// The list is then replaced by the query result, so the picture tags built later index
		// into that new list.
		mListOfExpenses.clear();

		// Balance order with no grouping sorts the reference values in descending order. Every
		// other combination sorts ascending.
		mOrientation = "ASC";
		if(mGroupByCode == ExpConst.GROUPBY_NOTHING && mGroupbyTable.equals(ExpDataBase.VALUE_REF)) {
			mOrientation = "DESC";
		}

		//query list of expenses
		mListOfExpenses = dbHelper.getListOfExpensesfromTripID(db, mTrip_id, mGroupbyTable, mOrientation);
		// The database is opened and closed on each call, and no cursor outlives it.
		db.close();
	}

	/**
	 * Maps mGroupByCode to the sort column, the group title and whether the order option reads
	 * Group or Time, then closes the overflow menu and rebuilds the list.
	 */
	public void handleGroupBy() {
		//Order group in the Group by title is only activated when a group has been selected
		
		boolean useOrderGroup = true;
		
		// Each value-based grouping sorts by its own column so equal titles arrive next to each
		// other. Grouping by type sorts by local value, which puts incomes, stored as negatives,
		// before expenses.
		switch(mGroupByCode) {
		case ExpConst.GROUPBY_TYPE: //Income or expense
			mGroupbyTable = ExpDataBase.VALUE_LOCAL;
			mGroupbyString = getString(R.string.Type);
			break;

		case ExpConst.GROUPBY_CATEGORY:
			mGroupbyTable = ExpDataBase.CAT;
			mGroupbyString = getString(R.string.Category);
			break;

		case ExpConst.GROUPBY_CURRENCY:
			mGroupbyTable = ExpDataBase.LOC_CURR;
			mGroupbyString = getString(R.string.Currency);
			break;

		case ExpConst.GROUPBY_PERSON:
			mGroupbyTable = ExpDataBase.PEOPLE_NAME;
			mGroupbyString = getString(R.string.Person);
			break;

		case ExpConst.GROUPBY_COUNTRY:
			mGroupbyTable = ExpDataBase.LOC_COUNTRY;
			mGroupbyString = getString(R.string.Country);
			break;

		case ExpConst.GROUPBY_CITY:
			mGroupbyTable = ExpDataBase.LOC_CITY;
			mGroupbyString = getString(R.string.City);
			break;

		// Day, month and year groupings sort by time, so consecutive rows share a period title,
		// and ordering groups by group is disabled.
		case ExpConst.GROUPBY_DAY:
			useOrderGroup = false;
			mGroupbyTable = ExpDataBase.TIME;
			mGroupbyString = getString(R.string.Day);
			break;
			
		case ExpConst.GROUPBY_MONTH:
			useOrderGroup = false;
			mGroupbyTable = ExpDataBase.TIME;
			mGroupbyString = getString(R.string.Month);
			break;
			
		case ExpConst.GROUPBY_YEAR:
			useOrderGroup = false;
			mGroupbyTable = ExpDataBase.TIME;
			mGroupbyString = getString(R.string.Year);
			break;

		// An unknown code is normalised to no grouping, sorted by time.
		default:
			useOrderGroup = false;
			mGroupByCode = ExpConst.GROUPBY_NOTHING;
			mGroupbyTable = ExpDataBase.TIME;
			mGroupbyString = getString(R.string.No_Group);
			break;
		}
		
		mTextViewGroupbyTitle.setText(mGroupbyString);
		
		// The order title is swapped only when it currently shows the other default label. A
		// Balance title is left unchanged.
		String orderText = mTextViewOrderbyTitle.getText().toString();
		String sayTime = getResources().getString(R.string.Time);
		String sayGroup = getResources().getString(R.string.Group);
		// The first order option's label follows the grouping mode: Group for value-based
		// groupings, Time otherwise.
		if(useOrderGroup) {
			mStringOrderBy[0] = sayGroup;
			if(orderText.equals(sayTime)) mTextViewOrderbyTitle.setText(sayGroup);
		} else {
			mStringOrderBy[0] = sayTime;
			if(orderText.equals(sayGroup)) mTextViewOrderbyTitle.setText(sayTime);
		}

		//Refresh list
		hideLayouts();
		populateList();
	}

	
	/**
	 * Every tap only shows the premium-only toast.
	 */
	public void onClickOrderGroupBy(View button) {
		Toast.makeText(this, R.string.Only_premium, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Balance ordering without grouping switches the query to the reference value column. With
	 * grouping, the query column is kept and arrangeGroupsAndAdd sorts the groups instead.
	 */
	public void handleOrderBy() {
		if(mOrderGroupBy == ExpConst.ORDERBY_BALANCE) {
			if(mGroupByCode == ExpConst.GROUPBY_NOTHING) {
				mGroupbyTable = ExpDataBase.VALUE_REF;
			}
			mTextViewOrderbyTitle.setText(R.string.Balance);
		} else {
			if(mGroupByCode == ExpConst.GROUPBY_NOTHING) {
				mGroupbyTable = ExpDataBase.TIME;
				mTextViewOrderbyTitle.setText(R.string.Time);
			} else {
				// With grouping active, any non-balance choice sets mOrderGroupBy to 2 and labels
				// the order as Group.
				mOrderGroupBy = 2;
				mTextViewOrderbyTitle.setText(R.string.Group);	
			}
		}
		//Refresh list
		hideLayouts();
		populateList();
	}

	//Called when a menu option is clicked
	public void onClickOverflowOption(View v) {
		// The view tag selects the action, and the overflow menu is closed before any of them
		// runs.
		String tag = v.getTag().toString();
		hideLayouts();

		// An expense ID of 0 and "None" placeholders open AddEditExpenses for a new expense in
		// this trip.
		if(tag.equals("newexpense")) {
			Intent addExpensesIntent = new Intent();
			addExpensesIntent.setClass(ShowExpenses.this, AddEditExpenses.class);
			addExpensesIntent.putExtra("PutAddExpenseinTrip_ID", mTrip_id);
			addExpensesIntent.putExtra("PutAddExpenseinExpense_ID", 0);
			addExpensesIntent.putExtra("ShortCutPictureExpense", false);
			addExpensesIntent.putExtra("PutAddExpenseIcon_ID", -1);
			addExpensesIntent.putExtra("PutAddExpenseCategory", "None");
			addExpensesIntent.putExtra("PutAddExpenseSubcategory", "None");
			addExpensesIntent.putExtra("PutAddExpenseComment", "None");
			ShowExpenses.this.startActivity(addExpensesIntent);

		} else if(tag.equals("mail")) {
			Toast.makeText(this, R.string.Only_premium, Toast.LENGTH_LONG).show();

		} else if(tag.equals("checklist")) {
			Toast.makeText(this, R.string.Only_premium, Toast.LENGTH_LONG).show();
		} else if(tag.equals("map")) {
			Intent mapIntent = new Intent();
			mapIntent.setClass(ShowExpenses.this, MapActivity.class);
			mapIntent.putExtra("GetMapTrip_ID", mTrip_id);
			startActivity(mapIntent);
		} else if(tag.equals("graph")) {
			Toast.makeText(this, R.string.Only_premium, Toast.LENGTH_LONG).show();
		} else if(tag.equals("edittrip")) {
			Intent editTripIntent = new Intent();
			editTripIntent.setClass(ShowExpenses.this, AddEditTrip.class);
			editTripIntent.putExtra("PutExpenseToAddTrip_ID", mTrip_id);
			startActivity(editTripIntent);
		} else {

			// Any tag not matched above opens the split screen with the trip's ID and name.
			Intent splitIntent = new Intent();
			splitIntent.setClass(ShowExpenses.this, SplitExpenses.class);
			splitIntent.putExtra("splitExpensesTripID", mTrip_id);
			splitIntent.putExtra("splitExpensesTripName", mTripInfo.mName);
			startActivity(splitIntent);

		}
	}

	public void onClickHideLayouts(View buttons) {
		hideLayouts();
	}

	/**
	 * Hides the hint now and records GONE, which onPause persists.
	 */
	public void onClickRemoveHint(View buttons) {
		mLayoutHint.setVisibility(View.GONE);
		mViewHint = View.GONE;
	}

	/**
	 * Replaces the pinned header with a copy of group pos. A negative pos hides it. Repeated calls
	 * with the same pos do nothing.
	 */
	private void arrangeFloatingGroup(int pos, final int Ypos) {
		//Only create if there is a change:
		if(pos != mCurrentFloatingGroup) {
			mCurrentFloatingGroup = pos;

			// The -1 from the scroll listener arrives here when no open group straddles the top.
			if(pos < 0) {
				mLayoutFloatingGroup.setVisibility(View.INVISIBLE);
			} else {
				//Else we create the position and remove all views
				mLayoutFloatingGroup.removeAllViews();
				// pos comes from the scroll listener's index into mGroupList, which is valid for
				// the list built by the last populateList.
				final GroupExpenses temp = mGroupList.get(pos);
				int count = temp.getItemCount();
				// A group with a single item gets no pinned copy; the views are cleared and
				// nothing is added.
				if(count == 1) { //Nothing to do!

				} else {
					// Days Layout in SubLayout without Color
					GroupExpenses floatingGroup = new GroupExpenses(ShowExpenses.this, pos, temp.getTitle(), temp.getIconID(), true); 
					// The copy shows the same item count and value text as the original group.
					floatingGroup.setItemCount(false, count);
					// The copy's toggle is clicked once so it starts in the open state, matching
					// the open group it stands for.
					floatingGroup.clickTheToggleButton();
					floatingGroup.updateValueText(temp.mValue, temp.mCurrency, temp.mDecPlaces, temp.mRefValue, temp.mRefCurrency, temp.mRefDecPlaces);
					//add onclick listener to the toggle button
					floatingGroup.setOnClickListenerToggleButton(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the pinned header toggles the real group, scrolls back to
							// the offset captured when the copy was made, and hides the copy.
							temp.clickTheToggleButton();
							mScrollViewExpenses.scrollTo(0, Ypos);
							mLayoutFloatingGroup.setVisibility(View.INVISIBLE);
						}
					});
					// Even and odd positions use the flat row backgrounds, matching the
					// alternating colours of the list.
					if(pos%2 == 0) {
						floatingGroup.mMainLayout.setBackgroundResource(R.drawable.row_even_layout_flat);	
					} else {
						floatingGroup.mMainLayout.setBackgroundResource(R.drawable.row_odd_layout_flat);
					}
					mLayoutFloatingGroup.setVisibility(View.VISIBLE);
					mLayoutFloatingGroup.addView(floatingGroup.mMainLayout);
				}
			}
		}
	}

	/**
	 * Reloads the expenses, then either adds one row per expense or folds consecutive expenses
	 * with the same title into a group, keeping running reference and local sums for each group's
	 * header.
	 */
	private void populateList() {
		GroupExpenses tempGroup = null;
		// Views and groups are cleared first because every call rebuilds the whole list from
		// scratch.
		mLayoutParentShowExpenses.removeAllViews();
		mGroupList.clear();
		//With current TripID, the user can fetch the trip from the DB
		//With the list of Expenses we update the current layout and send 
		getInfofromDB(true);

		int size = mListOfExpenses.size();
		// An empty trip shows the add-expense hint instead of the normal hint.
		if(size == 0) { //No expenses
			mLayoutAddExpenseHint.setVisibility(View.VISIBLE);
			mLayoutHint.setVisibility(View.GONE);

		} else {

			mLayoutAddExpenseHint.setVisibility(View.GONE);
			mLayoutHint.setVisibility(mViewHint);

			// Grouping relies on the query order from mGroupbyTable, because a new group starts
			// whenever the title differs from the previous row's.
			if(mGroupByCode != ExpConst.GROUPBY_NOTHING) {
				int groupPos = -1;
				// Initial title that a real title is not expected to equal, so the first row
				// always starts a group.
				String prevString = "javiCool22301";
				// These initial currency and decimal values are overwritten by the first row
				// before any group total is written.
				String localCurr = "EUR";
				float valueLocal = 0f;
				float valueRef = 0f;
				String RefCurr = mTripInfo.mRefCurrency;
				int decimalPlaces = 2;
				ExpenseInfo tempExp;


				for(int i=0; i<size; i++) {
					tempExp = mListOfExpenses.get(i);
					String newString = getTitleString(tempExp);

					// On a title change the previous group receives its totals, then the sums
					// reset and a new group is created. Example: titles A, A, B with reference
					// values 10, 5, 3 give A = 15 and B = 3.
					if(!prevString.equals(newString)) {
						//Update previous
						prevString = newString;
						if(tempGroup != null) {
							// Unless the trip has exactly one non-reference currency, only the
							// reference sum is shown, with "0" and -1 passed for the local part.
							if(mDifferentCurrNoRefCurr != 1) { //no specific local currency
								tempGroup.updateValueText(0f, "0", -1, valueRef, RefCurr, mTripInfo.mRefDecimalPlaces);
							} else { //Update with currency
								tempGroup.updateValueText(valueLocal, localCurr, decimalPlaces, valueRef, RefCurr, mTripInfo.mRefDecimalPlaces);
							}
						}

						//Zero
						valueRef = 0f; valueLocal = 0f;
						// The group position counts up from 0 and is given to each GroupExpenses
						// as it is created.
						groupPos++;

						int iconId = -1;
						// Only category groups carry an icon, taken from the first expense of that
						// group.
						if(mGroupByCode == ExpConst.GROUPBY_CATEGORY)	iconId = tempExp.mIconID;
						tempGroup = new GroupExpenses(ShowExpenses.this, groupPos, newString, iconId, false);
						mGroupList.add(tempGroup);
					}

					// The local currency and its decimals come from the latest row. They are
					// meaningful only when mDifferentCurrNoRefCurr is 1.
					valueRef += tempExp.mRefValue; valueLocal += tempExp.mLocalValue;
					localCurr = tempExp.mLocalCurrency; decimalPlaces = tempExp.mLocalCurrencyDecimalPlaces;

					//Add row
					LinearLayout sepLay = new LinearLayout(ShowExpenses.this);
					// Each row inside a group is preceded by a grey 2dp separator.
					sepLay.setLayoutParams(mParSep);
					sepLay.setBackgroundColor(mSepColor); //Grey
					tempGroup.mBodyLayout.addView(sepLay);
					tempGroup.mBodyLayout.addView(createNewRow(mListOfExpenses.get(i), -1));
					// Called once for each added row.
					tempGroup.setItemCount(true, 0);
				}
				// The last group is never followed by a title change, so its totals are written
				// here after the loop.
				if(mDifferentCurrNoRefCurr != 1) {
					tempGroup.updateValueText(0f, "0", -1, valueRef, RefCurr, mTripInfo.mRefDecimalPlaces);
				} else {
					tempGroup.updateValueText(valueLocal, localCurr, decimalPlaces, valueRef, RefCurr, mTripInfo.mRefDecimalPlaces);
				}
				// Groups are added to the screen only after all their rows and totals are
				// complete.
				arrangeGroupsAndAdd();

			} else { //List when not grouped

				// In the flat list, the row index drives the alternating even and odd backgrounds.
				for (int i=0; i<size; i++) {
					LinearLayout sepLay = new LinearLayout(ShowExpenses.this);
					sepLay.setLayoutParams(mParSep);
					sepLay.setBackgroundColor(mSepColor); //Grey
					mLayoutParentShowExpenses.addView(sepLay);
					mLayoutParentShowExpenses.addView(createNewRow(mListOfExpenses.get(i), i));
				}
			}
		}
	}

	/**
	 * Sorts groups when balance ordering is chosen, then adds them with alternating backgrounds,
	 * index tags and transparent separators.
	 */
	private void arrangeGroupsAndAdd() {
		//Arrange the bottom stuff and add
		int size = mGroupList.size();
		// A single group is added bare, without a separator, background or tag.
		if(size>1) {
			// mCompareSpent sorts groups by their value in descending order, so the largest group
			// comes first.
			if(mOrderGroupBy == ExpConst.ORDERBY_BALANCE) {
				Collections.sort(mGroupList, mCompareSpent);
			}
			for(int i=0; i<size; i++) {

				GroupExpenses temp = mGroupList.get(i);
				if(i%2 == 0) {
					temp.mMainLayout.setBackgroundResource(R.drawable.row_even_layout);	
				} else {
					temp.mMainLayout.setBackgroundResource(R.drawable.row_odd_layout);
				}

				// The tag records the group's final position after any sorting.
				temp.mMainLayout.setTag("" + i);

				LinearLayout sepLay = new LinearLayout(ShowExpenses.this);
				sepLay.setLayoutParams(mParSep);
				mLayoutParentShowExpenses.addView(sepLay);
				mLayoutParentShowExpenses.addView(temp.mMainLayout);
			}
		} else if(size == 1) {
			mLayoutParentShowExpenses.addView(mGroupList.get(0).mMainLayout);
		}
	}

	/**
	 * Inflates one expense row and fills it from expenseInfo. A pos of 0 or more picks an
	 * alternating background, and a negative pos marks a row inside a group.
	 */
	private View createNewRow(ExpenseInfo expenseInfo, int pos) {

		//Inflate the row layout
		LinearLayout temp = new LinearLayout(this);
		LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newRow = inflater.inflate(R.layout.row_expenses, null);

		//Get resources
		TextView rowTextViewTime = (TextView) newRow.findViewById(R.id.textViewShowExpenseTime);
		TextView rowTextViewCat = (TextView) newRow.findViewById(R.id.textViewShowExpenseCategory);
		TextView rowTextViewPaidBy = (TextView) newRow.findViewById(R.id.textViewShowExpensePaidby);
		TextView rowTextViewLocation = (TextView) newRow.findViewById(R.id.textViewShowExpenseLocation);
		TextView rowTextViewRefCurrency = (TextView) newRow.findViewById(R.id.textViewShowExpenseRefCurrency);
		TextView rowTextViewLocalCurrency = (TextView) newRow.findViewById(R.id.textViewShowExpenseLocalCurrency);
		TextView rowTextViewComment = (TextView) newRow.findViewById(R.id.textViewShowExpenseComment);
		ImageButton rowImageButtonPic = (ImageButton) newRow.findViewById(R.id.imageButtonExpenseRow);
		LinearLayout rowLinearLayoutAll = (LinearLayout) newRow.findViewById(R.id.linearLayoutAllExpenseRow);
		LinearLayout rowLinearLayoutLocation = (LinearLayout) newRow.findViewById(R.id.layoutShowExpenseLocation);

		// The expense ID goes in the tag, where the click and long-click listeners parse it back
		// with Long.parseLong.
		rowLinearLayoutAll.setTag(expenseInfo.mID + "");
		rowLinearLayoutAll.setOnClickListener(mOnItemClick);
		rowLinearLayoutAll.setOnLongClickListener(mOnItemLongClick);

		//Background
		if(pos>=0) {
			// In the flat list, odd rows use the odd background and even rows the even one,
			// starting with index 0 as even.
			if(pos%2 == 1) {
				rowLinearLayoutAll.setBackgroundResource(R.drawable.row_odd_layout);	
			} else {
				rowLinearLayoutAll.setBackgroundResource(R.drawable.row_even_layout);
			}
		} else {
			// Rows inside groups get a white, translucent background so the group's own colour
			// shows through.
			rowLinearLayoutAll.setBackgroundResource(R.drawable.row_layout_white_trans);
		}
		//Number format
		NumberFormat nf = NumberFormat.getNumberInstance();
		// Amounts show up to the local currency's decimal places and drop trailing zeros.
		nf.setGroupingUsed(true);
		nf.setMaximumFractionDigits(expenseInfo.mLocalCurrencyDecimalPlaces);
		nf.setMinimumFractionDigits(0);
		float localValue; //net

		//Set values
		Date d = new Date(expenseInfo.mTimestamp);
		String timeZone = "";
		// The time zone name is appended only when the expense was stored in a zone other than the
		// current one.
		if(!mTimezoneCurrent.equals(expenseInfo.mTimeZone)) {
			timeZone = " " + expenseInfo.mTimeZone;
		}

		rowTextViewTime.setText(DateFormat.format(mTimeFormat, d) + timeZone);

		// The "None" category hides the category field. A "None" subcategory shows the category
		// alone.
		if(expenseInfo.mCategory.equals("None")) {
			rowTextViewCat.setVisibility(View.GONE);
		} else {	
			rowTextViewCat.setVisibility(View.VISIBLE);

			if(expenseInfo.mSubCategory.equals("None")) {
				rowTextViewCat.setText(expenseInfo.mCategory);
			} else {
				rowTextViewCat.setText(expenseInfo.mCategory + ":" + expenseInfo.mSubCategory);
			}
		}

		rowTextViewPaidBy.setText(expenseInfo.mPeople);

		// A location equal to the localized Unknown text hides the whole location line, and an
		// unknown city omits only the city.
		if(expenseInfo.mLocalCountry.equals(mUnknownString)) {
			rowLinearLayoutLocation.setVisibility(View.GONE);
		} else {	
			String locationString = expenseInfo.mLocalCountry;

			if(!expenseInfo.mLocalCity.equals(mUnknownString)) {
				locationString += (" | " + expenseInfo.mLocalCity);
			}

			rowTextViewLocation.setText(locationString);
		}

		localValue = expenseInfo.mLocalValue;

		// Negative local values are incomes: they are shown as positive amounts in the income
		// colour.
		if(localValue < 0) {
			localValue = localValue * -1;
			rowTextViewLocalCurrency.setTextColor(getResources().getColor(R.color.display_text_income));
		}

		rowTextViewLocalCurrency.setText(nf.format(localValue) + " " + expenseInfo.mLocalCurrency);

		// When the local and reference currencies match, the reference amount is made INVISIBLE,
		// which keeps its space in the layout.
		if(expenseInfo.mLocalCurrency.equals(expenseInfo.mRefCurrency)) {
			rowTextViewRefCurrency.setVisibility(View.INVISIBLE);
		} else {	
			rowTextViewRefCurrency.setVisibility(View.VISIBLE);
			nf.setMaximumFractionDigits(mTripInfo.mRefDecimalPlaces);
			nf.setMinimumFractionDigits(0);

			float value = expenseInfo.mRefValue;

			if(value < 0) {
				value = value * -1;
				rowTextViewRefCurrency.setTextColor(getResources().getColor(R.color.azul_claro));
			}

			rowTextViewRefCurrency.setText(nf.format(value) + expenseInfo.mRefCurrency);	
		}

		// Comments that are empty or a single space are hidden.
		if(!expenseInfo.mComment.equals( " ") && !expenseInfo.mComment.equals( "")) {
			rowTextViewComment .setVisibility(TextView.VISIBLE);
			rowTextViewComment.setText(expenseInfo.mComment);
		} else {
			rowTextViewComment.setVisibility(TextView.GONE);
		}

		//ImageButton if from sdcard or not
		if(expenseInfo.mPictureData.equals("None")) {
			// "None" marks an expense that has no picture path.
			rowImageButtonPic.setVisibility(View.INVISIBLE);
		} else {
			File img = new File(expenseInfo.mPictureData);
			// A file that cannot be decoded gives no bitmap and is shown like a missing one.
			Bitmap bm = BitmapFactory.decodeFile(expenseInfo.mPictureData);
			// The picture button is shown only when the file exists and decodes to a bitmap.
			if(img.exists() && bm != null) {

				rowImageButtonPic.setVisibility(View.VISIBLE);
				//Scale to 50dp height keeping the aspect ratio
				Float width = (float)bm.getWidth();
				Float height = (float)bm.getHeight();	
				Float ratio = width/height;
				// Example: a 400x300 bitmap at density 2 gives a ratio of 1.333 and is scaled to
				// 133x100 px.
				bm= Bitmap.createScaledBitmap(bm, (int)(mDp * 50 * ratio), (int)(mDp * 50), false);

				rowImageButtonPic.setImageBitmap(bm );
				//Tag with the index of the expense in the list
				rowImageButtonPic.setTag(mListOfExpenses.indexOf(expenseInfo) + "");
				// The picture listener parses this index and onPictureSelected reads
				// mListOfExpenses at that index.
				rowImageButtonPic.setOnClickListener(mOnPictureClick);
			} else {
				rowImageButtonPic.setVisibility(View.INVISIBLE);
			}
		}
		//Finally
		return newRow;
	}

	/**
	 * Builds the group title for one expense under the current grouping. With no grouping it
	 * returns an empty string.
	 */
	private String getTitleString(ExpenseInfo expInfo) {
		String title = "";
		Calendar cal = new GregorianCalendar();
		switch(mGroupByCode) {

		case ExpConst.GROUPBY_TYPE: //Income or expense
			// Any value above zero is an expense. Zero and negative values are titled as income.
			if(expInfo.mLocalValue > 0) {
				title = getResources().getString(R.string.expense);
			} else {
				title = getResources().getString(R.string.income);
			}
			break;

		case ExpConst.GROUPBY_CATEGORY:
			title = expInfo.mCategory;
			break;

		case ExpConst.GROUPBY_CURRENCY:
			title = expInfo.mLocalCurrency;
			break;

		case ExpConst.GROUPBY_PERSON:
			title = expInfo.mPeople;
			break;

		case ExpConst.GROUPBY_COUNTRY:
			title = expInfo.mLocalCountry;
			break;

		case ExpConst.GROUPBY_CITY:
			title = expInfo.mLocalCity;
			break;

		case ExpConst.GROUPBY_DAY:
			cal.setTimeInMillis(expInfo.mTimestamp);
			title = DateFormat.format(mGlobalSettings.mDateFormat, cal).toString();
			break;
			
		case ExpConst.GROUPBY_MONTH:
			cal.setTimeInMillis(expInfo.mTimestamp);
			// Month groups use a fixed "MMM yyyy" pattern, while day groups follow the user's date
			// format.
			title = DateFormat.format("MMM yyyy", cal).toString();
			break;
			
		case ExpConst.GROUPBY_YEAR:
			cal.setTimeInMillis(expInfo.mTimestamp);
			title = cal.get(Calendar.YEAR) + "";
			break;
		}
		return title;
	}

	/**
	 * Closes the overflow menu before finishing the activity.
	 */
	public void onClickExit(View v) {
		hideLayouts();
		finish();
	}

	public void onClickShowLayout(View button) {
		String tag = button.getTag().toString();

		// Only the "overflow" tag is handled: a second tap closes the open menu through
		// hideLayouts.
		if(tag.equals("overflow")) {
			if(mLayoutOverflow.getVisibility() == View.VISIBLE) {
				hideLayouts();
			} else {
				mLayoutForClosingMenu.setVisibility(View.VISIBLE);
				mLayoutOverflow.startAnimation(mAnimOpen);
				mLayoutOverflow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Always hides the closing layer behind the menu. It returns true only if the overflow menu
	 * was visible, which lets onBackPressed decide whether to finish.
	 */
	private boolean hideLayouts() {
		boolean wasOpen = false;
		mLayoutForClosingMenu.setVisibility(View.GONE);
		if(mLayoutOverflow.getVisibility() == View.VISIBLE) {
			mLayoutOverflow.startAnimation(mAnimClose);
			mLayoutOverflow.setVisibility(View.GONE);
			wasOpen = true;
		}
		return wasOpen;
	}

	/**
	 * Loads the group and order labels from resources, so they follow the device language.
	 */
	private void defineStrings() {
		mStringGroupBy =  new String [] {
				getResources().getString(R.string.No_Group), 
				getResources().getString(R.string.Type),
				getResources().getString(R.string.Category), 
				getResources().getString(R.string.Currency),
				getResources().getString(R.string.Person),
				getResources().getString(R.string.Country), 
				getResources().getString(R.string.City), 
				getResources().getString(R.string.Day),
				getResources().getString(R.string.Month),
				getResources().getString(R.string.Year)};

		// Index 0 is relabelled as Time or Group by handleGroupBy.
		mStringOrderBy = new String [] {
				getResources().getString(R.string.Time), 
				getResources().getString(R.string.Balance)};
	}
	
	/**
	 * pos is the index stored in the picture button's tag by createNewRow.
	 */
	private void onPictureSelected(int pos) {
		ShowPictureDialog pictureDialog = new ShowPictureDialog(ShowExpenses.this, mListOfExpenses.get(pos).mPictureData, null);
		pictureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pictureDialog.show();	
	}
	
	private void defineAnimatorsAndClickListener() {

		// The menu opens by growing vertically from height 0 to full height, at full width.
		mAnimOpen = new ScaleAnimation(1, 1, 0, 1);
		mAnimOpen.setDuration(ExpConst.ANIMATION_OPEN_TIME);
	
		mAnimClose = new ScaleAnimation(1, 1, 1, 0);
		mAnimClose.setDuration(ExpConst.ANIMATION_CLOSE_TIME);

		// The pan animations scale both axes to or from zero.
		mAnimPanOpen = new ScaleAnimation(0, 1, 0, 1);
		mAnimPanOpen.setDuration(ExpConst.ANIMATION_OPEN_TIME);
	
		mAnimPanClose = new ScaleAnimation(1, 0, 1, 0);
		mAnimPanClose.setDuration(ExpConst.ANIMATION_CLOSE_TIME);
		
		// The group-open animation is the vertical open animation with a fixed 70 ms duration.
		mAnimOpenGroup = new ScaleAnimation(1, 1, 0, 1);
		mAnimOpenGroup.setDuration(70);
		
		//Vibration on Long click
		mVibra = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		//on picture click
			
		mOnPictureClick = new View.OnClickListener() {
			// The tag holds a list index, not an expense ID.
			public void onClick(View v) {
				String tag = v.getTag().toString();
				int pos = Integer.parseInt(tag);
				onPictureSelected(pos);
			}
		};
		
		//on Item Click 
		mOnItemClick = new View.OnClickListener() {
			// A tap opens AddEditExpenses for the existing expense whose ID is in the row's tag.
			public void onClick(View v) {
				String tag = v.getTag().toString();
				long id = Long.parseLong(tag);
				Intent editTripIntent = new Intent();
				editTripIntent.setClass(mContext, AddEditExpenses.class);
				editTripIntent.putExtra("PutAddExpenseinTrip_ID", mTrip_id);
				editTripIntent.putExtra("PutAddExpenseinExpense_ID", id);
				mContext.startActivity(editTripIntent);

			}
		};

		//on Item Long Clik 
		mOnItemLongClick = new View.OnLongClickListener() {
			// A long press vibrates, then opens FloatingMenu for the expense with the trip and
			// expense IDs.
			public boolean onLongClick(View v) {
				mVibra.vibrate(50);
				String tag = v.getTag().toString();
				long id = Long.parseLong(tag);

				Intent floatingMenuIntent = new Intent();
				floatingMenuIntent.setClass(mContext, FloatingMenu.class);
				floatingMenuIntent.putExtra("MenuTrip_ID", mTrip_id);
				floatingMenuIntent.putExtra("MenuExpense_ID", id);
				mContext.startActivity(floatingMenuIntent);
				// The long click is consumed, so the row's click does not follow it.
				return true;
			}
		};
		
		// 2dp in pixels at the current density. Example: density 1.5 gives 3 px.
		int dp_2 = (int) (2 * mDp);
		mParWeigth = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		mParWeigth.setMargins(5, 5, 5, 5);
		mParWrapAround = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mParWrapAround.setMargins(5, 2, 5, 2);
		mParMatchParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mParMatchParent.setMargins(5, 5, 5, 5);
		
		
		mGroupMainLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mGroupMainLayout.setMargins(10, 10, 10, 10);	
		
		// A 2dp-high separator line across the row, with 2dp vertical margins.
		mParSep = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dp_2);
		mParSep.setMargins(5, dp_2, 5, dp_2);	
		
		// Sorts groups by mValue from highest to lowest. Example: values 5 and 9 give
		// 9.compareTo(5) = 1, so the group with 9 comes first.
		mCompareSpent = new Comparator<GroupExpenses>(){
			@Override
			public int compare(GroupExpenses group1, GroupExpenses group2) {
				Float t1 = group2.mValue;
				return t1.compareTo(group1.mValue);
			}
		};
	}
}
