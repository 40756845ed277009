/*
 * Creates and seeds an SQLite database for trip expense tracking, holding trips, per-trip currency
 * budgets, people, expenses, a currency catalog, exchange rates, one global settings row,
 * categories and checklists. Every method works on a SQLiteDatabase passed in by its caller. The
 * only instance state is the context used to read localized strings while seeding. Adding expenses
 * or removing single expenses writes the expense rows first, then recomputes the derived columns
 * on the trip row and on its budget rows, so those totals stay consistent only while changes go
 * through these methods. Rates are stored as directed currency pairs with timestamps and are read
 * in either direction.
 */
package es.ralnovia.expensesonthegofree.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import es.ralnovia.expensesonthegofree.R;
import es.ralnovia.expensesonthegofree.info.BudgetInfo;
import es.ralnovia.expensesonthegofree.info.CheckListInfo;
import es.ralnovia.expensesonthegofree.info.CurrencyInfo;
import es.ralnovia.expensesonthegofree.info.ExpenseInfo;
import es.ralnovia.expensesonthegofree.info.GlobalSettingsInfo;
import es.ralnovia.expensesonthegofree.info.PeopleInfo;
import es.ralnovia.expensesonthegofree.info.TripInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Holds no open connection of its own. Every public method works on the SQLiteDatabase its caller
 * passes in, so transactions, threading and closing stay with the caller; the only field is the
 * context kept for seeding.
 */
public class ExpDataBase extends SQLiteOpenHelper {
	
	/**
	 * File name handed to SQLiteOpenHelper, which keeps the database under this name in the app's
	 * private database directory.
	 */
	private static final String DB_NAME = "ExpDataBase.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
     * drops every table together with its data.
     */
    private static final int DB_VERSION = 1;
    
    // TABLE NAMES
    public static final String TABLE_MAIN_TRIPS = "Trips";
    /**
     * Each row stores one directed pair, CURR_1 and CURR_2, with a rate and a timestamp;
     * getCurrencyRate reads a row in either direction and inverts it when needed.
     */
    public static final String TABLE_CURRENCY_RATE = "CurrencyRates"; 
    /**
     * Expense rows point to their trip only through TRIP_ID. The create statements declare no
     * foreign keys, so the remove methods delete dependent rows by hand.
     */
    public static final String TABLE_EXPENSES = "TripExpenses";
    public static final String TABLE_TRIP_PEOPLE = "TripPeople";
    public static final String TABLE_TRIP_CURRENCY = "TripCurrencies";
    public static final String TABLE_ALLCURRENCIES = "AllCurrencies";
    /**
     * Holds a single row, inserted by setDefaultGlobalSettings during onCreate and rewritten in
     * place by setGlobalSettings.
     */
    public static final String TABLE_SETTINGS = "GlobalSettings";
    public static final String TABLE_CATS = "CategoriesNames";
    /**
     * Checklist items are replaced as a whole, one trip at a time, by addCheckListToTable.
     */
    public static final String TABLE_CHECKLISTS = "CheckLists";
    // COLUMN NAMES
    public static final String LISTPOSITION = "positionInList";
    /**
     * Shared by trips, people, the currency catalog and their queries. In the catalog it holds the
     * localized currency name, not the code.
     */
    public static final String NAME = "name";
    public static final String BUDGET = "Budget";
    public static final String BUDGET_ID = "budget_id";
    public static final String REF_BUDGET_RATE = "RefBudgetCurrencyRate";
    public static final String N_LISTITEMS = "nListItems";
    /**
     * Has two meanings. In Trips it is the sum of every expense's reference-currency value. In
     * TripCurrencies it is the sum of the local values paid in that one currency.
     * updateSpentValuesOfTrip writes both.
     */
    public static final String SPENT = "Spent";
    /**
     * Reference currency code. It is copied from the settings row into each trip when the trip is
     * saved and into each expense when it is inserted, and changeTheRefValue rewrites all of these
     * together.
     */
    public static final String REF_CURR = "refCurrency";
    public static final String REFCURRDECIMALPLACES = "refCurrDecimalPlaces";
    public static final String N_BUDGETS = "nBudgets";
    public static final String N_PEOPLE = "nPeople";
    public static final String N_EXPENSES = "nExpenses";
    public static final String N_INCOMES = "nIncomes";
    /**
     * Both counts come from SELECT DISTINCT over the trip's expenses in updateTripInfoValues, so a
     * NULL city or country counts as one more value.
     */
    public static final String N_CITIES = "nCities";
    public static final String N_COUNTRIES = "nCountries";
    public static final String DATE_CREATED = "nDateCreated";
    /**
     * Milliseconds between the earliest and the latest expense timestamp of the trip; it is 0 when
     * the trip has fewer than two expenses.
     */
    public static final String EXP_TIMELENGTH = "expTimeLength";
    public static final String GOOGLE_CALENDAR_ID = "google_calendar_id";
    /**
     * Event id column used by trips and expenses. -1 marks a row with no calendar event, and
     * addToExpenses always stores -1.
     */
    public static final String GOOGLE_CAL_EVENT_ID = "google_cal_event_id";
    public static final String STATUS = "status";
    /**
     * Stored as 1 or 0 next to STATUS so that active trips can be filtered and sorted first
     * without knowing the status codes. Every status write in this class sets both columns.
     */
    public static final String ACTIVE = "active";
    public static final String COMMENT = "comment";
    public static final String STARTTIME = "starttime";
    public static final String ENDTIME = "endtime";
    public static final String CAT_POS = "catPosition";
    public static final String LISTTYPE = "typeList";
    /**
     * Usage counter in both the currency catalog and the category table. Currencies with a counter
     * above 0 are the ones getImportantCurrencies and getImportantCurrencyInfos return.
     */
    public static final String COUNT = "counter";
    /**
     * addToExpenses splits VALUE_REF by sign into these two columns. A non-negative value goes to
     * EXP_REF_VALUE with 0 in INC_REF_VALUE; a negative one goes the other way, so -20 becomes 0
     * and -20.
     */
    public static final String EXP_REF_VALUE = "expenseRefCurrency";
    public static final String INC_REF_VALUE = "incomeRefCurrency";
    public static final String VALUE_REF = "valueRefCurrency";
    public static final String VALUE_LOCAL = "valueLocalCurrency";
    /**
     * A rate row (A, B, r) answers getCurrencyRate(B, A) with r and getCurrencyRate(A, B) with
     * 1/r.
     */
    public static final String CURR_1 = "Currency1";
    public static final String CURR_2 = "Currency2";
    public static final String PEOPLE_ID = "people_id";
    public static final String RATE = "CurrencyRate";
    public static final String RATE_ID = "rate_id";
    public static final String CURR_ID = "currency_id";
    /**
     * Currency code seeded by fillAllCurrencies, such as EUR. The currency columns of trips,
     * budgets, expenses and rates are matched against it.
     */
    public static final String SYMBOL = "symbol";
    /**
     * Column of TripCurrencies holding the currency code that getCurrencyDecimalPlaces matches
     * against SYMBOL and updateSpentValuesOfTrip against LOC_CURR.
     */
    public static final String CURRENCY = "CurrencyName";
    public static final String COUNTRY = "country";
	public static final String EXP_ID = "exp_id";
	public static final String LOC_COUNTRY = "LocationCountry";
	public static final String LOC_CITY = "LocationCity";
	public static final String LOC_ADDRESS = "LocationAddress";
	public static final String TIME = "timeStamp";
	public static final String LOC_CURR = "LocalCurrencyName";
	public static final String REF_LOC_RATE = "refLocalCurrencyRate";
	public static final String CAT = "category";
	public static final String SUB_CAT = "subCategory";
	public static final String ICON_ID = "icon_id";
	public static final String TIP_PERCENT = "tipPercent";
	public static final String CARD_PERCENT = "cardPercent";
	public static final String DISCOUNT_PERCENT = "discountPercent";
	public static final String LAT = "Latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String PEOPLE_NAME = "PeopleName";
	public static final String TIP = "tip";
	public static final String CREDIT_CARD = "creditCard";
	public static final String DISCOUNT = "discount";
	/**
	 * Both columns hold a file path, or the text None when there is no file. removeExpense deletes
	 * the files behind them, and removeTrip deletes the pictures.
	 */
	public static final String PIC_DATA = "pictureData";
	public static final String AUDIO_DATA = "audioData";
	public static final String TIMEZONE = "timezone";
	public static final String EMAILACCOUNT = "emailAccount";
    public static final String USERNAME = "defaultName";
    public static final String DATEFORMAT = "dateFormat";
    public static final String DEF_ATTACH_EXCEL = "defaultAttachExcel";
    public static final String DEF_SENDMAIL_TO_ALL = "defaultsendMailToAll";
    public static final String CONTACT_ID = "contact_id";
    /**
     * Stores the added argument of addCurrencyRate with each rate row it writes.
     */
    public static final String MANUALLY_ADDED = "ManuallyAdded";
    /**
     * First day of the week, seeded as Calendar.MONDAY, which is 2 in java.util.Calendar.
     */
    public static final String FIRSTDAY = "firstDay";
    public static final String SYNC_GCALENDAR = "syncGCalendar";
    public static final String UPLOAD_EXPENSES = "uploadExpenses";
    public static final String HOURFORMAT = "hourFormat";
    public static final String DECIMALPLACES = "decimalPlaces";
    public static final String TRIP_ID = "trip_id";
    public static final String CAT_ID = "category_id";
    /**
     * Folder names that setDefaultGlobalSettings creates under the external storage root; the
     * image, audio and file folders sit inside EXP_DIR_NAME.
     */
    public static final String EXP_DIR_NAME = "ExpOnTheGoFree";
    public static final String IMG_DIR_NAME = "ExpOnTheGoFree_Images";
    public static final String AUDIO_DIR_NAME = "ExpOnTheGoFree_Audio";
    public static final String FILES_DIR_NAME = "ExpOnTheGoFree_Files";
    /**
     * Settings columns that keep the absolute folder paths built at creation; setGlobalSettings
     * leaves them unchanged.
     */
    public static final String MAIN_DIR_PATH = "mainDirPath";
    public static final String IMG_DIR_PATH = "imgDirPath";
    public static final String AUDIO_DIR_PATH = "audioDirPath";
    public static final String FILES_DIR_PATH = "filesDirPath";
    public static final String CHECKLIST_ID = "checkList_id";
    public static final String ISCHECKED = "isChecked";
    
    
	// Table Create Statements
	private static final String EXP_TABLE_MAIN_TRIPS = "create table " + TABLE_MAIN_TRIPS
		+ " (" + TRIP_ID + " integer primary key autoincrement, "
		+ LISTPOSITION + " integer, "
		+ NAME + " text not null, "
		+ N_BUDGETS + " integer, "
		+ N_PEOPLE + " integer, "
		+ N_COUNTRIES + " integer, "
		+ N_CITIES + " integer, "
		+ N_EXPENSES + " integer, "
		+ N_INCOMES + " integer, "
		+ N_LISTITEMS + " integer, "
		+ SPENT + " real, "
		+ REF_CURR + " text, "
		+ REFCURRDECIMALPLACES + " integer, "
		+ GOOGLE_CALENDAR_ID + " integer, "
		+ GOOGLE_CAL_EVENT_ID + " integer, "
		+ DATE_CREATED + " timestamp, "
		+ STARTTIME + " timestamp, "
		+ ENDTIME + " timestamp, "
		+ TIMEZONE + " text, "
		+ EXP_TIMELENGTH + " timestamp, "
		+ COMMENT + " text, "
		+ ACTIVE + " integer, "
		+ STATUS + " integer );";

	/**
	 * One row per currency a trip budgets in. It holds the code, its decimal places from the
	 * catalog, the budget, the amount spent in that currency and a reference rate that
	 * addToCurrBudgets leaves empty.
	 */
	private static final String EXP_TABLE_TRIP_CURRENCIES = "create table " + TABLE_TRIP_CURRENCY
		+ " (" + BUDGET_ID + " integer primary key autoincrement, "
		+ TRIP_ID + " integer, "
		+ CURRENCY + " text not null, "
		+ DECIMALPLACES + " integer,"
		+ BUDGET + " real, "
		+ SPENT + " real, "
		+ REF_BUDGET_RATE + " real );";

	/**
	 * Each person belongs to a single trip. The same name in two trips is two rows, which
	 * getAllPeopleInTrips folds together with DISTINCT.
	 */
	private static final String EXP_TABLE_TRIP_PEOPLE = "create table " + TABLE_TRIP_PEOPLE
		+ " (" + PEOPLE_ID + " integer primary key autoincrement, "
		+ NAME + " text not null, "
		+ EMAILACCOUNT + " text, "
		+ CONTACT_ID + " integer,"
		+ TRIP_ID + " integer );";


	/**
	 * Each expense keeps its local amount, its converted reference amount and the rate between
	 * them, so totals are summed from stored values rather than recomputed from rates.
	 */
	private static final String EXP_TABLE_EXPENSES = "create table " + TABLE_EXPENSES
		+ " (" + EXP_ID + " integer primary key autoincrement, "
		+ TRIP_ID + " integer, "
		+ LISTPOSITION + " integer, "
		+ LOC_COUNTRY + " text, "
		+ LOC_CITY + " text, "
		+ LOC_ADDRESS + " text, "
		+ PEOPLE_NAME + " text, "
		+ REF_CURR + " text, "
		+ LOC_CURR + " text, "
		+ REF_LOC_RATE + " real, "
		+ VALUE_LOCAL + " real, "
		+ VALUE_REF + " real, "
		+ DECIMALPLACES + " integer, "
		+ EXP_REF_VALUE + " real, "
		+ INC_REF_VALUE + " real, "
		+ TIME + " timestamp, "
		+ TIMEZONE + " text, "
		+ TIP + " real, "
		+ CREDIT_CARD + " real, "
		+ DISCOUNT + " real, "
		+ ICON_ID + " integer, "
		+ CAT + " text, "
		+ SUB_CAT + " text, "
		+ LAT + " real, "
		+ LONGITUDE + " real, "
		+ PIC_DATA + " text, "
		+ AUDIO_DATA + " text, "
		+ GOOGLE_CALENDAR_ID + " integer, "
		+ GOOGLE_CAL_EVENT_ID + " integer, "
		+ COMMENT + " text );";
	
	/**
	 * Catalog of known currencies, seeded once by fillAllCurrencies. COUNT is a popularity counter
	 * used for ordering, and DECIMALPLACES is the precision for the code.
	 */
	private static final String EXP_TABLE_ALLCURRENCIES = "create table " + TABLE_ALLCURRENCIES
		+ " (" + CURR_ID + " integer primary key autoincrement, "
		+ NAME + " text not null, "
		+ SYMBOL + " text not null, "
		+ COUNTRY + " text not null, "
		+ DECIMALPLACES + " integer,"
		+ COUNT + " integer );";

	/**
	 * Every column except MANUALLY_ADDED is NOT NULL, so an insert needs both codes, a time and a
	 * rate, which the insert branch of addCurrencyRate provides.
	 */
	private static final String EXP_TABLE_CURRENCY_RATE = "create table " + TABLE_CURRENCY_RATE
		+ " (" + RATE_ID + " integer primary key autoincrement, "
		+ CURR_1 + " text not null, "
		+ CURR_2 + " text not null, "
		+ TIME + " timestamp not null, "
		+ RATE + " real not null, "
		+ MANUALLY_ADDED + " integer );";

	/**
	 * Has no key column and is meant to hold exactly one row. REF_CURR is its only NOT NULL column
	 * and is seeded with the text None.
	 */
	private static final String EXP_TABLE_SETTINGS = "create table " + TABLE_SETTINGS
	+ " (" + REF_CURR + " text not null, "
	+ USERNAME + " text, "
	+ TIP_PERCENT + " real, "
	+ CARD_PERCENT + " real, "
	+ DISCOUNT_PERCENT + " real, "
	+ EMAILACCOUNT + " text, "
	+ DATEFORMAT + " text, "
	+ HOURFORMAT + " text, "
	+ FIRSTDAY + " integer, "
	+ SYNC_GCALENDAR + " integer, " //1 = yes || 0 = no
	+ UPLOAD_EXPENSES + " integer, " //1 = yes || 0 = no
	+ DEF_ATTACH_EXCEL + " integer, " //1 = yes || 0 = no
	+ DEF_SENDMAIL_TO_ALL + " integer, " //1 = yes || 0 = no
	+ MAIN_DIR_PATH + " text, "
	+ IMG_DIR_PATH + " text, "
	+ AUDIO_DIR_PATH + " text, "
	+ FILES_DIR_PATH + " text );";

	/**
	 * One row per category and subcategory pair. All rows of a category share CAT_POS, the
	 * category's place in the list, assigned by getCatPositionFromCatName.
	 */
	private static final String EXP_TABLE_CATS = "create table " + TABLE_CATS
	+ " (" + CAT_ID + " integer primary key autoincrement, "
	+ CAT_POS + " integer, "
	+ LISTTYPE + " integer, "
	+ LISTPOSITION + " integer, "
	+ ICON_ID + " integer, "
	+ CAT + " text not null, "
	+ SUB_CAT + " text not null, "
	+ COUNT + " integer );";

	/**
	 * Checklist items carry their own copies of category, subcategory and icon, which is why
	 * renames and icon changes also update this table.
	 */
	private static final String EXP_TABLE_CHECKLIST = "create table " + TABLE_CHECKLISTS
			+ " (" + CHECKLIST_ID + " integer primary key autoincrement, "
			+ LISTTYPE + " integer, "
			+ LISTPOSITION + " integer, "
			+ ISCHECKED + " integer, "
			+ TRIP_ID + " integer, "
			+ ICON_ID + " integer, "
			+ CAT + " text, "
			+ SUB_CAT + " text, "
			+ COMMENT + " text );";

	/**
	 * Read only by fillAllCurrencies and fillAllCategories, to get localized strings while
	 * onCreate seeds the tables.
	 */
	private Context mContext = null;
	
	
	public ExpDataBase(Context context) {
        // The null factory gives default cursors. The file is opened, and onCreate or onUpgrade
        // run, only when a caller first asks SQLiteOpenHelper for a database.
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }
	
    @Override
	public void onCreate(SQLiteDatabase db) {
    	// Every table must exist before the fill steps below run, because they insert rows and
    	// addToAllCategories also queries TABLE_CATS to assign positions.
    	db.execSQL(EXP_TABLE_MAIN_TRIPS);
    	db.execSQL(EXP_TABLE_TRIP_CURRENCIES);
    	db.execSQL(EXP_TABLE_TRIP_PEOPLE);
    	db.execSQL(EXP_TABLE_EXPENSES);
    	db.execSQL(EXP_TABLE_ALLCURRENCIES);
    	db.execSQL(EXP_TABLE_CURRENCY_RATE);
    	db.execSQL(EXP_TABLE_SETTINGS);
    	db.execSQL(EXP_TABLE_CATS);
		db.execSQL(EXP_TABLE_CHECKLIST);
    	//// FILL IN ALL TABLES
    	fillAllCurrencies(db);
    	// Categories are seeded in a fixed order, and that order fixes their CAT_POS values from 0
    	// to 10.
    	fillAllCategories(db);
    	// Creates the single settings row and, as a side effect, the storage folders.
    	setDefaultGlobalSettings(db);
    }
    
    /**
     * No data is migrated: the tables are dropped, one statement each, and onCreate seeds
     * currencies, categories and settings again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Lists every table that onCreate creates, so the recreate below never meets a table that
        // already exists.
        String[] tables = {TABLE_MAIN_TRIPS, TABLE_TRIP_CURRENCY, TABLE_TRIP_PEOPLE, TABLE_EXPENSES,
                TABLE_ALLCURRENCIES, TABLE_CURRENCY_RATE, TABLE_CATS, TABLE_CHECKLISTS, TABLE_SETTINGS};
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        
        // Recreates and reseeds exactly as on a fresh install, including the storage folders and a
        // new settings row.
        onCreate(db);
    }
    
    
    /************************************************************************************************/
    /************************************* MAIN TRIP METHODS ****************************************/
    /************************************************************************************************/
    public long addorUpdateToTripsDB(Context ctxt, SQLiteDatabase db, TripInfo trip){
    	
    	// Inserts or updates a trip row from TripInfo and returns its id. After an insert this is
    	// the new rowid, which SQLiteDatabase.insert gives as -1 on failure; after an update it is
    	// trip.mID.
    	boolean newTrip = true;
    	String whereClause = "";
    	int active = 0;
    	// The reference currency always comes from the current settings row, not from the trip, so
    	// every save re-stamps the trip with it; setAllTripsRefCurrency relies on this. The
    	// settings row created in onCreate must exist.
    	GlobalSettingsInfo settingsInfo = getGlobalSettings(db);
        Calendar cal = new GregorianCalendar();
    	// Falls back to 2 when the code is not in the catalog, as with the seeded placeholder
    	// None.
    	int decimalPlaces = getDecimalPlacesFromCurrency(db, settingsInfo.mRefCurrency);
    	
    	// ACTIVE follows the same rule as in updateStatusTripID: any status at or above
    	// TRIP_STATUS_ACTIVE counts as active.
    	if (trip.mStatus >= ExpConst.TRIP_STATUS_ACTIVE){
    		active = 1;
    	}
    	
    	// Any non-negative id selects the update branch, so a trip that should be inserted must
    	// arrive with a negative id.
    	if (trip.mID >= 0 ){  //UPDATE
    		newTrip = false;
    		whereClause = TRIP_ID + " = " + trip.mID + " ;";
    	}
    	// These defaults are written back into the caller's TripInfo, so after the call it holds
    	// the stored creation time and zone.
    	if (trip.mDateCreated == 0){
    		trip.mDateCreated = cal.getTimeInMillis();
    	}
    	// The placeholder local becomes the device's zone id, such as Europe/Madrid, so the stored
    	// trip always keeps a concrete zone.
    	if (trip.mTimeZone.equals("local")){
    		trip.mTimeZone = cal.getTimeZone().getID();
    	}
    	
    	ContentValues cv = new ContentValues();
    	cv.put(NAME, trip.mName);
    	cv.put(N_BUDGETS, trip.mN_budgets);
    	cv.put(N_PEOPLE, trip.mN_people);
    	cv.put(STARTTIME, trip.mStartTime);
    	cv.put(ENDTIME, trip.mEndTime);
    	cv.put(TIMEZONE, trip.mTimeZone);
    	cv.put(COMMENT, trip.mComment);
    	cv.put(STATUS, trip.mStatus);
    	cv.put(ACTIVE, active);
    	cv.put(DATE_CREATED, trip.mDateCreated);
    	cv.put(REF_CURR, settingsInfo.mRefCurrency);
    	cv.put(REFCURRDECIMALPLACES, decimalPlaces);
    	cv.put(GOOGLE_CALENDAR_ID, trip.mGCalendar_id);
    	cv.put(GOOGLE_CAL_EVENT_ID, trip.mGCalEvent_id);
        
        // Counters and totals are zeroed only on insert. An update leaves them as
        // updateTripInfoValues and updateSpentValuesOfTrip last computed them.
        if (newTrip){
        	cv.put(SPENT, 0.0);
        	cv.put(N_CITIES, 0);
        	cv.put(N_COUNTRIES, 0);
        	cv.put(N_EXPENSES, 0);
        	cv.put(N_INCOMES, 0);
        	cv.put(EXP_TIMELENGTH, 0);
            return db.insert(TABLE_MAIN_TRIPS, null, cv);
         	
        }else{
        	// The number of changed rows is not checked, so an id with no row still returns mID
        	// unchanged.
        	db.update(TABLE_MAIN_TRIPS, cv, whereClause , null);
        	return trip.mID;
        }
    }
    
	/**
	 * Switches a trip on or off. A non-active or waiting trip becomes manually activated with
	 * ACTIVE 1; any other status becomes non-active with ACTIVE 0. An id with no row changes
	 * nothing.
	 */
	public void toggleTripActivation(SQLiteDatabase db, long trip_id) {
		
		int active = 0;
		String whereClause = TRIP_ID + " = " + trip_id;
		
		String querying = "SELECT " + STATUS +
				" FROM " + TABLE_MAIN_TRIPS +
				" WHERE " + TRIP_ID + " = "+ trip_id + " ;";

		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null){
			if (cursor.moveToFirst()){
				
				int status = cursor.getInt(0);
				// Example: an active trip and a manually activated trip both fall into this first
				// branch and are switched off.
				if (status != ExpConst.TRIP_STATUS_NONACTIVE
						&& status != ExpConst.TRIP_STATUS_WAITINGFORACTIVATION){
					status = ExpConst.TRIP_STATUS_NONACTIVE;
				}else{
					status = ExpConst.TRIP_STATUS_MANUALLY_ACTIVATED;
			    	active = 1;
				}
				ContentValues cv = new ContentValues();
	        	cv.put(STATUS, status);
	        	cv.put(ACTIVE, active);
	        	
				// STATUS and ACTIVE are written together, so list sorting and getAllActiveTrips
				// see the change at once.
				db.update(TABLE_MAIN_TRIPS, cv, whereClause , null);
			}
		}
		cursor.close();
	}

    /**
     * Update status
     * @param db
     * @param trip_id
     * @param activateCode
     */
   public void updateStatusTripID(SQLiteDatabase db, long trip_id, int activateCode) {
		
		// Sets a trip's status and derives ACTIVE from it; updateAllTripStatus uses this for its
		// automatic changes.
		String whereClause = TRIP_ID + " = " + trip_id;
		int active;
		// Codes at or above TRIP_STATUS_ACTIVE store ACTIVE 1, and lower codes store 0.
		if (activateCode >= ExpConst.TRIP_STATUS_ACTIVE){
			active = 1;
		}else{
			active = 0;
		}

		ContentValues cv = new ContentValues();
	   	cv.put(STATUS, activateCode);
	   	cv.put(ACTIVE, active);
	    	
		db.update(TABLE_MAIN_TRIPS, cv, whereClause , null);
	}
    
    /**
     * Returns every trip with the active ones first, and each group ordered by the chosen key and
     * direction.
     */
    public ArrayList<TripInfo> getListOfTrips(SQLiteDatabase db, int order_by, int asc_desc){
    	
    	ArrayList<TripInfo> listTrips = new ArrayList<TripInfo>();
    	
    	String orderOrientation;   	
    	// Any value other than ORDER_ASC gives descending order, not only ORDER_DESC.
    	if (asc_desc == ExpConst.ORDER_ASC) orderOrientation = " ASC";
    	else orderOrientation = " DESC";
    	
    	// ACTIVE DESC comes first in every ordering, so a sort by name only orders trips within
    	// the active group and within the inactive group.
    	String Orderby = " ORDER BY " + ACTIVE +  " DESC, ";
    	if (order_by == ExpConst.ORDERBY_QUANTITY){
    		Orderby = Orderby + SPENT + orderOrientation;
    	}else if (order_by == ExpConst.ORDERBY_NAME){
    		Orderby = Orderby + NAME + orderOrientation;
    	}else{
    		// An unrecognized order_by falls back to the autoincrement id, which is creation
    		// order.
    		Orderby = Orderby + TRIP_ID + orderOrientation;
    	}
    	
    	// Get all trips
		String querying = "SELECT " 
		+ TRIP_ID + ", " + NAME + ", " + N_BUDGETS + ", "
		+ N_PEOPLE + ", " + N_COUNTRIES + ", " + N_CITIES + ", "
	    + N_EXPENSES + ", " + N_INCOMES + ", " + N_LISTITEMS + ", "
		+ SPENT + ", " + REF_CURR + ", " + REFCURRDECIMALPLACES + ", "
		+ DATE_CREATED + ", " + STARTTIME + ", " + ENDTIME + ", " + TIMEZONE + ", "
		+ EXP_TIMELENGTH + ", " + COMMENT + ", " + STATUS + ", " + GOOGLE_CALENDAR_ID + ", " + GOOGLE_CAL_EVENT_ID
		+ " FROM " + TABLE_MAIN_TRIPS
		+ Orderby + ";" ;

		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null){
			if (cursor.moveToFirst()) {
				listTrips.clear();
				do{
					// Column indices 0 to 20 follow the SELECT list and must stay in step with the
					// TripInfo constructor. Adding a column means editing this query, this call
					// and getTripInfoFromNameorID together.
					listTrips.add(new TripInfo(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), 
							cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7),
							cursor.getInt(8), cursor.getFloat(9), cursor.getString(10), cursor.getInt(11),
	    					cursor.getLong(12), cursor.getLong(13), cursor.getLong(14), cursor.getString(15), 
	    					cursor.getLong(16), cursor.getString(17), cursor.getInt(18), cursor.getInt(19), cursor.getInt(20)));    
				}while (cursor.moveToNext());
			}
		cursor.close();
		}
		return listTrips;	
		}

      /**
       * Update all trips Status
       * @param db
       */
    public void updateAllTripStatus(SQLiteDatabase db) {
		
		// Makes two passes over the trips, chosen by stored status, and compares each trip's time
		// window with the device clock. One call can deactivate ended trips and activate trips
		// that have started.
		Calendar cal = new GregorianCalendar();
	    long currentTimeStamp = cal.getTimeInMillis(); // in milisec

		// Active trips (status 2) whose end has passed get status 0
		String querying = "SELECT " + TRIP_ID + " , "
				+ STARTTIME + " , " + ENDTIME
				+ " FROM " + TABLE_MAIN_TRIPS
			+ " WHERE " + STATUS + " = " + ExpConst.TRIP_STATUS_ACTIVE
			+ " ;";
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null){
			if (cursor.moveToFirst()) {	
				do {  // half a day of margin on each date
					// Both ends are moved 12 hours later, and an end before the start is raised to
					// the start. Example: an end at 1,000,000,000 ms deactivates the trip only
					// once the clock passes 1,043,200,000 ms.
					long start_time = cursor.getLong(1) + 43200000L; //  start  
					long end_time = cursor.getLong(2) + 43200000L; //  end 
					if (end_time < start_time) { end_time = start_time; }
					if (currentTimeStamp > end_time) {
					     // updateStatusTripID writes STATUS and ACTIVE 0 together.
					     updateStatusTripID(db, cursor.getLong(0), ExpConst.TRIP_STATUS_NONACTIVE);
					}
				}while(cursor.moveToNext());
			}
		cursor.close();
		}

		// Planned trips (status 1) inside their date range get status 2
		querying = "SELECT " + TRIP_ID + " , "
				+ STARTTIME + " , " + ENDTIME
				+ " FROM " + TABLE_MAIN_TRIPS
			+ " WHERE " + STATUS + " = " + ExpConst.TRIP_STATUS_WAITINGFORACTIVATION
			+ " ;";
		cursor = db.rawQuery(querying, null);
		if (cursor != null){
			if (cursor.moveToFirst()) {

				do {
					// The window runs from 12 hours before the start to 12 hours after the end. If
					// the end falls before that widened start, the window becomes one day from it.
					// A start giving start_time at or below 0, such as an unset 0 that gives
					// -43,200,000, never activates.
					long start_time = cursor.getLong(1) - 43200000L;
					long end_time = cursor.getLong(2) + 43200000L;
					if (end_time < start_time) { end_time = start_time + 86400000L; }
					if (start_time > 0 &&
							(currentTimeStamp > start_time) && (currentTimeStamp < end_time)) {
					     // Because this pass runs second, a trip activated here is not checked for
					     // expiry until the next call.
					     updateStatusTripID(db, cursor.getLong(0), ExpConst.TRIP_STATUS_ACTIVE);
					}
				}while(cursor.moveToNext());
			}
		cursor.close();
		}
		
    }
    
	/**
	 * Filters on the ACTIVE flag rather than STATUS, so it matches whatever the last status write
	 * derived.
	 */
	public ArrayList<Long> getAllActiveTrips(SQLiteDatabase db) {
		
		ArrayList<Long> listTripsId = new ArrayList<Long>();
    	listTripsId.clear();
		
    	// Get ALL ACTIVE Trips
		String querying = "SELECT " + TRIP_ID + " FROM " + TABLE_MAIN_TRIPS + " WHERE " + ACTIVE + " = " + 1 + " ;";

		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null){
			if (cursor.moveToFirst()) {
				do{
					listTripsId.add(cursor.getLong(0)); 
				}while (cursor.moveToNext());
			}
		cursor.close();
		}
		return listTripsId;
	}

   /**
    * Collects the calendar event ids of trips or of expenses as text, skipping the -1 marker; the
    * ordering is on the stored integer.
    */
   public ArrayList<String> getAllEventsID(SQLiteDatabase db, boolean isTrip) {

           ArrayList<String> listEventsId = new ArrayList<String>();
           listEventsId.clear();

           String table;
           // isTrip picks the table; both tables have the event id column.
           if (isTrip){
               table = TABLE_MAIN_TRIPS;
           }else{
               table = TABLE_EXPENSES;
           }

           String querying =
                   "SELECT " + GOOGLE_CAL_EVENT_ID +
                   " FROM " + table +
                  " ORDER BY " + GOOGLE_CAL_EVENT_ID + " ASC" + " ;";

           Cursor cursor = db.rawQuery(querying, null);
           if (cursor != null){
               if (cursor.moveToFirst()) {
                   do{
                   if (!cursor.getString(0).equals("-1")){   // -1 means no calendar event
                           listEventsId.add(cursor.getString(0));
                   }
                   }while (cursor.moveToNext());
               }
           cursor.close();
           }
           return listEventsId;
       }
       
	/**
	 * Uses the same filter as getAllActiveTrips but returns names instead of ids.
	 */
	public ArrayList<String> getAllActiveTripNames(SQLiteDatabase db) {
		
		ArrayList<String> listTripsNames = new ArrayList<String>();
    	listTripsNames.clear();
		
    	// Get ALL ACTIVE Trips
		String querying = "SELECT " + NAME + " FROM " + TABLE_MAIN_TRIPS + " WHERE " + ACTIVE + " = " + 1 + " ;";

		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null){
			if (cursor.moveToFirst()) {
				do{
					listTripsNames.add(cursor.getString(0)); 
				}while (cursor.moveToNext());
			}
		cursor.close();
		}
		return listTripsNames;
	}
    
	/**
	 * Re-saves every trip through addorUpdateToTripsDB, which takes the reference currency and its
	 * decimal places from the settings row. The settings must therefore already hold the new
	 * currency when this runs.
	 */
	public void setAllTripsRefCurrency(Context ctxt, SQLiteDatabase db, String refCurrency) {
		
		ArrayList<TripInfo> tripList = getListOfTrips(db, ExpConst.ORDERBY_NAME, ExpConst.ORDER_ASC);
		
		int size = tripList.size();
		
		if(size > 0){
			for (int i = 0; i < size; i++){
				
				addorUpdateToTripsDB(ctxt, db, tripList.get(i)); // UPDATE CURRENCY
				
			}
		}
	}
 
    /**
     * Looks a trip up by id when trip_id is positive, otherwise by exact name. With no match the
     * default-constructed TripInfo comes back, never null.
     */
    public TripInfo getTripInfoFromNameorID(SQLiteDatabase db, String name, long trip_id){
    	
    	TripInfo trip = new TripInfo();
    				
    	String whereClause;
    	String[] args = null;
    	if (trip_id > 0){
    		whereClause = " WHERE " + TRIP_ID + " = " + trip_id + " ;";
    	}else{
    		// The name is bound as an argument. String.valueOf turns a null name into the text
    		// null, which matches only a trip literally named that.
    		whereClause = " WHERE " + NAME + " = ?;";
    		args = new String[]{String.valueOf(name)};
    	}

    	String querying = "SELECT " 
    		+ TRIP_ID + ", " + NAME + ", " + N_BUDGETS + ", "
    		+ N_PEOPLE + ", " + N_COUNTRIES + ", " + N_CITIES + ", "
    	    + N_EXPENSES + ", " + N_INCOMES + ", " + N_LISTITEMS + ", "
    		+ SPENT + ", " + REF_CURR + ", " + REFCURRDECIMALPLACES + ", "
    		+ DATE_CREATED + ", " + STARTTIME + ", " + ENDTIME + ", " + TIMEZONE + ", "
    		+ EXP_TIMELENGTH + ", " + COMMENT + ", " + STATUS + ", " + GOOGLE_CALENDAR_ID + ", " + GOOGLE_CAL_EVENT_ID
    		+ " FROM " + TABLE_MAIN_TRIPS + whereClause;
    		
    	Cursor cursor = db.rawQuery(querying, args);
        if (cursor != null && cursor.moveToFirst()) {
        	// Only the first returned row is used, so with duplicate names the result is whichever
        	// matching row SQLite returns first.
        	trip = new TripInfo(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), 
        			cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7),
        			cursor.getInt(8), cursor.getFloat(9), cursor.getString(10), cursor.getInt(11),
					cursor.getLong(12), cursor.getLong(13), cursor.getLong(14), cursor.getString(15),
					cursor.getLong(16), cursor.getString(17), cursor.getInt(18), cursor.getInt(19), cursor.getInt(20));    
        	
        	
        }
    	cursor.close();
    	return trip;
	}

    /************************************************************************************************/
    /*********************************** UPDATE TRIP VALUES METHODS ***************************************/
    /************************************************************************************************/
    public void updateTripInfoValues(SQLiteDatabase db, long trip_id){
    
    	// Recomputes a trip's counters from its expense rows: distinct countries and cities,
    	// expenses and incomes, and the time span. Spent totals are handled by
    	// updateSpentValuesOfTrip.
    	int N_countries = 0;
    	int N_cities = 0;
    	int N_expenses = 0;
    	int N_incomes = 0;
    	long prevTime = 0;
    	long newTime = 0;
    	
    	// The same clause, trailing semicolon included, serves the first two queries and the final
    	// update.
    	String whereClause = TRIP_ID + " = " + trip_id + " ;";

    	// DISTINCT keeps NULL as one value, so expenses without a country still add one to the
    	// count.
    	String querying = "SELECT DISTINCT " + LOC_COUNTRY + " FROM "+ TABLE_EXPENSES +" WHERE " + whereClause;
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { do { N_countries++; } while (cursor.moveToNext()); }
		cursor.close(); }
		
		querying = "SELECT DISTINCT " + LOC_CITY + " FROM "+ TABLE_EXPENSES +" WHERE " + whereClause;
		cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { do { N_cities++; } while (cursor.moveToNext()); }
		cursor.close(); }
		
    	// Sorting by time puts the earliest timestamp in the first row and the latest in the last,
    	// which gives the span without MIN or MAX.
    	querying = "SELECT " + VALUE_LOCAL + " ," + TIME + " FROM "+ TABLE_EXPENSES 
    			+" WHERE " + TRIP_ID + " = " + trip_id 
    			+" ORDER BY " + TIME + " ASC;";
				
		cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { 
				prevTime = cursor.getLong(1); // first time
				do{	newTime = cursor.getLong(1);
					// The sign of the local value decides: above 0 is an expense, and 0 or below
					// is an income. addToExpenses splits by the reference value instead and files
					// 0 under expenses.
					if (cursor.getFloat(0) > 0){
						N_expenses++;
					}else{
						N_incomes++;
					}
				}while (cursor.moveToNext()); 
			}
		cursor.close(); }
		
		// Example: expenses at 1,000 and 5,000 ms give 4,000. With no expenses both times stay 0
		// and the span is 0.
		long time_length = newTime - prevTime;
		ContentValues cv = new ContentValues();
	   	cv.put(N_CITIES, N_cities);
	   	cv.put(N_COUNTRIES, N_countries);
	   	cv.put(N_EXPENSES, N_expenses);
	   	cv.put(N_INCOMES, N_incomes);
	   	cv.put(EXP_TIMELENGTH, time_length);
	    	
		// Only these five columns are touched; SPENT and N_LISTITEMS keep their values.
		db.update(TABLE_MAIN_TRIPS, cv, whereClause , null);
    }
    
    
    /************************************************************************************************/
    /****************************** GLOBAL SETTINGS METHODS ***************************************/
    /************************************************************************************************/
    public void setGlobalSettings(SQLiteDatabase db, GlobalSettingsInfo settingsInfo){
     	
    	// Copies the editable settings into the single row. The folder path columns are not
    	// included and stay as created.
    	ContentValues cv = new ContentValues();
    	cv.put(EMAILACCOUNT, settingsInfo.mEmailAccount);
    	cv.put(USERNAME, settingsInfo.mUserName);
    	cv.put(REF_CURR, settingsInfo.mRefCurrency);
    	cv.put(DATEFORMAT, settingsInfo.mDateFormat); 
    	cv.put(HOURFORMAT, settingsInfo.mHourFormat);
    	cv.put(FIRSTDAY, settingsInfo.mFirstDay);
    	cv.put(SYNC_GCALENDAR, settingsInfo.mSyncWithGCalendar);
		cv.put(UPLOAD_EXPENSES, settingsInfo.mUploadExpenses);
    	cv.put(TIP_PERCENT, settingsInfo.mTipPercent);
    	cv.put(DISCOUNT_PERCENT, settingsInfo.mDiscountPercent);
    	cv.put(CARD_PERCENT, settingsInfo.mCardPercent);
    	cv.put(DEF_ATTACH_EXCEL, settingsInfo.mDefAttachExcel);
    	cv.put(DEF_SENDMAIL_TO_ALL, settingsInfo.mDefSendMailtoAll);
    	
    	// There is no WHERE clause, so every row of the table is updated; with the one seeded row,
    	// that is the settings row.
    	db.update(TABLE_SETTINGS, cv, null, null);
	}
	
    public void setDefaultGlobalSettings(SQLiteDatabase db){
    	// The paths are built under the external storage root and stored as absolute strings, so
    	// other code reads them from the settings row rather than rebuilding them.
    	String dir_path = Environment.getExternalStorageDirectory()
				+ File.separator + EXP_DIR_NAME;
    	String images_path = dir_path + File.separator + IMG_DIR_NAME;
		String audio_path = dir_path + File.separator + AUDIO_DIR_NAME;
		String files_path = dir_path + File.separator + FILES_DIR_NAME;
		
		File main_dir = new File(dir_path);
		File img_dir = new File(images_path);
		File audio_dir = new File(audio_path);
		File files_dir = new File(files_path);
		// A missing main folder means none of the four exist yet, so all are created; otherwise
		// only missing subfolders are made. mkdirs results are not checked, so the settings row is
		// written even if a folder could not be made.
		if (!main_dir.exists()){
			main_dir.mkdirs();  // making dirs
			img_dir.mkdirs();
			audio_dir.mkdirs();
			files_dir.mkdirs();
		}else{
			if (!img_dir.exists()){
				img_dir.mkdirs();
			}
			if (!audio_dir.exists()){
				audio_dir.mkdirs();
			}
			if (!files_dir.exists()){
				files_dir.mkdirs();
			}
		}

    	ContentValues cv = new ContentValues();
    	// Default percentages for tip, card fee and discount. None marks text values the user has
    	// not chosen yet.
    	cv.put(TIP_PERCENT, 15.0);
		cv.put(CARD_PERCENT, 3.0);
		cv.put(DISCOUNT_PERCENT, 80.0);
		cv.put(EMAILACCOUNT, "None");
		cv.put(USERNAME, "User");
		// With None as the reference currency, decimal lookups fall back to 2 places until a real
		// code is set.
		cv.put(REF_CURR, "None");
		cv.put(HOURFORMAT, "None");
		cv.put(DATEFORMAT, "None");
		cv.put(FIRSTDAY, Calendar.MONDAY);
		cv.put(SYNC_GCALENDAR, 0); //1 = yes || 0 = no
		cv.put(UPLOAD_EXPENSES, 0); //1 = yes || 0 = no

		cv.put(MAIN_DIR_PATH, dir_path);
		cv.put(IMG_DIR_PATH, images_path);
		cv.put(AUDIO_DIR_PATH, audio_path);
		cv.put(FILES_DIR_PATH, files_path);
		cv.put(DEF_ATTACH_EXCEL, 1); //1 = yes || 0 = no
		cv.put(DEF_SENDMAIL_TO_ALL, 1); //1 = yes || 0 = no

		// Each call inserts another row. onCreate calls it once, which gives the table its single
		// row.
		db.insert(TABLE_SETTINGS, null, cv);	
	}
    
    /**
     * Reads the settings row into a GlobalSettingsInfo; returns null when the table has no row.
     */
    public GlobalSettingsInfo getGlobalSettings(SQLiteDatabase db){
    	
    	GlobalSettingsInfo settings = null;
    	
    	// The column order is the constructor's argument order: five texts, five integers, three
    	// floats, then four paths.
    	String querying = "SELECT " + USERNAME +", " + EMAILACCOUNT + ", " + REF_CURR + ", "
    			+ DATEFORMAT + ", " + HOURFORMAT + ", " + FIRSTDAY + ", " + SYNC_GCALENDAR + ", "
				+ UPLOAD_EXPENSES + ", " + DEF_ATTACH_EXCEL + ", " + DEF_SENDMAIL_TO_ALL + ", "
    			+ TIP_PERCENT + ", " + DISCOUNT_PERCENT + ", " + CARD_PERCENT + ", "
				+ MAIN_DIR_PATH + ", " + IMG_DIR_PATH + ", " + AUDIO_DIR_PATH +", " + FILES_DIR_PATH
    			+" FROM "+ TABLE_SETTINGS + " ;";
    	
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null && cursor.moveToFirst()) {

        	settings = new GlobalSettingsInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
        			cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7),
        			cursor.getInt(8), cursor.getInt(9), cursor.getFloat(10),
					cursor.getFloat(11), cursor.getFloat(12), cursor.getString(13), cursor.getString(14),
					cursor.getString(15), cursor.getString(16));

			cursor.close();
		}
    	return settings;
    }
    
    
    /************************************************************************************************/   
    /*************************************** PEOPLE METHODS ****************************************/
    /************************************************************************************************/
    public String getEmailAccountfromName(SQLiteDatabase db, String peopleName){

    	// Searches names across all trips and returns the first match's email, or None when no
    	// person has that name.
    	String emailAccount = "None";

    	String querying = "SELECT " + EMAILACCOUNT + " FROM " + TABLE_TRIP_PEOPLE 
    			+" WHERE " + NAME + " = ?;";
		Cursor cursor = db.rawQuery(querying, new String[]{String.valueOf(peopleName)});
		if (cursor != null) {
			if (cursor.moveToFirst()) { emailAccount = cursor.getString(0); }   	
		cursor.close(); }
		
		return emailAccount;
    }

    public long getPeopleIDFromName(SQLiteDatabase db, long trip_id, String peopleName){
    
    	// Returns -1 when the trip has no person by that name. The name is bound as an argument
    	// and the trip id is concatenated.
    	long people_id = -1;

    	String querying = "SELECT " + PEOPLE_ID + " FROM " + TABLE_TRIP_PEOPLE 
    			+" WHERE " + TRIP_ID + " = " + trip_id
				+" AND " + NAME + " = ?;";
		Cursor cursor = db.rawQuery(querying, new String[]{String.valueOf(peopleName)});
		if (cursor != null) {
			if (cursor.moveToFirst()) { people_id = cursor.getLong(0);}   	
		cursor.close(); }
		
		return people_id;
}

   public ArrayList<String> getAllPeopleInTrips(SQLiteDatabase db) {

           ArrayList<String> list = new ArrayList<String>();
           list.clear();

           // DISTINCT folds people who appear in several trips into one entry.
           String querying = "SELECT DISTINCT " + NAME + " FROM " + TABLE_TRIP_PEOPLE + ";";

           Cursor cursor = db.rawQuery(querying, null);
           if (cursor != null){
               if (cursor.moveToFirst()) {
                   do{
                   list.add(cursor.getString(0));
                   }while (cursor.moveToNext());
               }
           cursor.close();
           }
           return list;
}

    /************************************************************************************************/   
    /************************************* CURRENCY BUDGET METHODS **********************************/
    /************************************************************************************************/
    public long getBudgetIDFromName(SQLiteDatabase db, long trip_id, String name){
    
    	// Returns -1 when the trip has no budget row for that currency code.
    	long budget_id = -1;

    	String querying = "SELECT " + BUDGET_ID + " FROM " + TABLE_TRIP_CURRENCY 
    			+" WHERE " + TRIP_ID + " = " + trip_id
				+" AND " + CURRENCY + " = ?;";
		Cursor cursor = db.rawQuery(querying, new String[]{String.valueOf(name)});
		if (cursor != null) {
			if (cursor.moveToFirst()) { budget_id = cursor.getLong(0);}   	
		cursor.close(); }

		return budget_id;
}
    
    
    
    /************************************************************************************************/ 
    /***************************************  EXPENSES METHODS **************************************/
    /************************************************************************************************/
    
    public ArrayList<ExpenseInfo> getListOfExpensesfromTripID(SQLiteDatabase db, long trip_id, String tableName,
                                                              String orientation){

    	// Builds full expense objects for one trip or, when trip_id is at or below 0, for every
    	// trip.
    	ArrayList<ExpenseInfo> listExpenses = new ArrayList<ExpenseInfo>();
    	
    	// trip_id <= 0 gets the expenses of all trips
    	String fromTable = "";
    	if (trip_id > 0){
    		fromTable = " WHERE " + TRIP_ID + " = " + trip_id;
    	}
		// tableName is a column name and orientation is ASC or DESC; both are pasted into the SQL
		// as given.
		String Orderby = " ORDER BY " + tableName + " " + orientation + ";";

    	String querying = "SELECT " + EXP_ID +", " + TRIP_ID +", " + LOC_COUNTRY +", " + LOC_CITY + ", "
    			+ LOC_ADDRESS +", " + PEOPLE_NAME + ", " + REF_CURR +", "+ LOC_CURR +", "
				+ REF_LOC_RATE +", " + VALUE_LOCAL + ", " + VALUE_REF +", "
				+ DECIMALPLACES +", "+ TIP +", "+ CREDIT_CARD +", "+ DISCOUNT+", "
				+ TIME +", "+ TIMEZONE +", "+ ICON_ID +", "+ CAT +", "+ SUB_CAT +", "
				+ LAT +", "+ LONGITUDE +", "+ PIC_DATA +", "+ AUDIO_DATA +", "+ COMMENT 
    			+", " + GOOGLE_CALENDAR_ID + ", " + GOOGLE_CAL_EVENT_ID
				+" FROM "+ TABLE_EXPENSES + fromTable
    			+ Orderby;
    	
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { 
				listExpenses.clear();
			do{
				
				// Indices 0 to 26 follow the SELECT list and the ExpenseInfo constructor order.
				// getExpenseInfo keeps the same order shifted by one, so the two must change
				// together.
				listExpenses.add(new ExpenseInfo(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), 
						cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
						cursor.getString(7), cursor.getFloat(8), cursor.getFloat(9), cursor.getFloat(10),
    			      	cursor.getInt(11), cursor.getFloat(12), cursor.getFloat(13),cursor.getFloat(14),
    			      	cursor.getLong(15),cursor.getString(16),cursor.getInt(17),cursor.getString(18),
    			      	cursor.getString(19), cursor.getFloat(20), cursor.getFloat(21), cursor.getString(22),
                        cursor.getString(23), cursor.getString(24), cursor.getLong(25), cursor.getLong(26)));
									
				}while (cursor.moveToNext());
				
		}
		cursor.close(); }
		
		return listExpenses;
    }
    
    
    /**
     * Returns the distinct values of one expense column for a trip, read as text. OrderbyString is
     * appended as is and may be empty.
     */
    public ArrayList<String> getDistinctTableValueFromExpenses(SQLiteDatabase db, long trip_id, String tableName,
    		String OrderbyString){
    
    	ArrayList<String> list = new ArrayList<String>();
    	list.clear();
    	String querying = "SELECT DISTINCT " + tableName + " FROM " 
    			+ TABLE_EXPENSES + " WHERE " + TRIP_ID + " = " + trip_id + " " + OrderbyString + ";";
    	
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null){
			if (cursor.moveToFirst()) {
				do{
					list.add(cursor.getString(0)); 
				}while (cursor.moveToNext());
				
			}
		cursor.close();
		}
		return list;
	}
    
    /**
     * Loads one expense by calendar event id when that id is positive, otherwise by expense id;
     * returns null when nothing matches.
     */
    public ExpenseInfo getExpenseInfo(SQLiteDatabase db, long expense_id, long cal_event_id){

		String whereString;
    	if (cal_event_id > 0){
			whereString = " WHERE " + GOOGLE_CAL_EVENT_ID + " = " + cal_event_id;
		}else{
			whereString = " WHERE " + EXP_ID + " = " + expense_id;
		}
		ExpenseInfo expenseInfo = null;
    	
    	String querying = "SELECT " + TRIP_ID +", " + LOC_COUNTRY +", " + LOC_CITY + ", "
    			+ LOC_ADDRESS +", " + PEOPLE_NAME + ", " + REF_CURR +", "+ LOC_CURR +", "
				+ REF_LOC_RATE +", " + VALUE_LOCAL + ", " + VALUE_REF +", "
				+ DECIMALPLACES +", "+ TIP +", "+ CREDIT_CARD +", "+ DISCOUNT+", "
				+ TIME +", "+ TIMEZONE +", "+ ICON_ID +", "+ CAT +", "+ SUB_CAT +", "
				+ LAT +", "+ LONGITUDE +", "+ PIC_DATA +", "+ AUDIO_DATA +", "+ COMMENT
    			+ ", " + GOOGLE_CALENDAR_ID + ", " + GOOGLE_CAL_EVENT_ID
				+ " FROM "+ TABLE_EXPENSES + whereString + ";";
    	
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { 
				// The id put into the result is the expense_id argument, not a value read from the
				// row, so a lookup by event id returns whatever id the caller passed.
				expenseInfo = new ExpenseInfo(expense_id, cursor.getLong(0), cursor.getString(1), 
						cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
						cursor.getString(6), cursor.getFloat(7), cursor.getFloat(8), cursor.getFloat(9),
    			      	cursor.getInt(10), cursor.getFloat(11), cursor.getFloat(12),cursor.getFloat(13),
    			      	cursor.getLong(14),cursor.getString(15),cursor.getInt(16),cursor.getString(17),
    			      	cursor.getString(18), cursor.getFloat(19), cursor.getFloat(20), cursor.getString(21),
                        cursor.getString(22), cursor.getString(23), cursor.getLong(24), cursor.getLong(25));
			}
		cursor.close(); }
		
		return expenseInfo;
    }

	/**
	 * Copies an expense into trip_id, which need not be its own trip, and reports whether the
	 * source row was found.
	 */
	public boolean duplicateExpense(Context ctxt, SQLiteDatabase db, long trip_id, long expense_id){
		ExpenseInfo expenseInfo = getExpenseInfo(db, expense_id, -1);
		ArrayList<ExpenseInfo> expList = new ArrayList<ExpenseInfo>();
		boolean duplicated = false;
		if (expenseInfo != null){
			expenseInfo.mPictureData = "None";	// the copy keeps the audio but not the picture
			expList.add(expenseInfo);
			// addToExpenses gives the copy a new row id, sets its event id to -1 and refreshes the
			// target trip's totals. The copy shares the audio path, which is why removeExpense
			// counts the users of a recording before deleting it.
			addToExpenses(ctxt, db, trip_id, expList);
			duplicated = true;
		}

		return duplicated;
	}
    
    /**
     * whereClause is appended after the table name, so it must start with WHERE; an empty string
     * returns every expense id.
     */
    public ArrayList<Long> getExpenseIdListWhereClause(SQLiteDatabase db, String whereClause){
    	
    	ArrayList<Long> expList = new ArrayList<Long>();
    	expList.clear();
    	
    	String querying = "SELECT " + EXP_ID + " FROM "+ TABLE_EXPENSES +" " + whereClause;
    	
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do{  expList.add(cursor.getLong(0));
				}while (cursor.moveToNext());
				
			}
		cursor.close();
		}
		return expList;
    }

   /**
    * Adds the expenses to the expenses table and updates the trip totals
    */
    public void addToExpenses(Context ctxt, SQLiteDatabase db, long trip_id, ArrayList<ExpenseInfo> expenseList){
    
    	// Inserts every expense in the list into trip_id, then refreshes the trip's spent totals
    	// and counters once for the whole batch.
    	int size = expenseList.size();
    	
    	String mName = getTripInfoFromNameorID(db, "no", trip_id).mName;
    	getGlobalSettings(db);
    	// One ContentValues serves every row. Each pass puts the same full set of keys, so nothing
    	// from the previous expense carries over.
    	ContentValues cv = new ContentValues();
    	//// update values
    	Calendar c = new GregorianCalendar();
    	String timeZ = c.getTimeZone().getID();
    	
    	for(int i = 0; i < size ; i++){
    		ExpenseInfo expense = expenseList.get(i);
    		// The device zone id replaces the placeholder local, and the caller's ExpenseInfo
    		// objects are changed as well.
    		if (expense.mTimeZone.equals("local")){
    			expense.mTimeZone = timeZ;
    		}
    		// Decimal places always come from the catalog entry for the local currency and
    		// override what the object carried; unknown codes get 2.
    		expense.mLocalCurrencyDecimalPlaces = getCurrencyDecimalPlaces(db, expense.mLocalCurrency);
    		

    		
    		float exp_value = 0;
    		float inc_value = 0;
    		
    		// Example: a reference value of 35 stores 35 and 0, a value of -20 stores 0 and -20,
    		// and 0 stores 0 and 0.
    		if (expense.mRefValue >= 0){
    			exp_value = expense.mRefValue;
    		}else{
    			inc_value = expense.mRefValue;
    		}

            // New rows never keep a calendar event id, so a duplicated expense is not tied to the
            // original's event.
            expense.mGCalEvent_id = -1;

    			// The trip id comes from the argument, not from the object, which is what lets
    			// duplicateExpense copy into another trip.
    			cv.put(TRIP_ID, trip_id);
    	    	cv.put(LOC_COUNTRY, expense.mLocalCountry);
    	    	cv.put(LOC_CITY, expense.mLocalCity);
    	    	cv.put(LOC_ADDRESS, expense.mLocalAddress);
    	    	cv.put(PEOPLE_NAME, expense.mPeople);
    	    	cv.put(REF_CURR, expense.mRefCurrency);
    	    	cv.put(LOC_CURR, expense.mLocalCurrency);
    	    	cv.put(REF_LOC_RATE, expense.mRef_Local_rate);
    	    	cv.put(VALUE_LOCAL, expense.mLocalValue);
    	    	cv.put(VALUE_REF, expense.mRefValue);
    	    	cv.put(DECIMALPLACES, expense.mLocalCurrencyDecimalPlaces);
    	    	cv.put(EXP_REF_VALUE, exp_value);
    	    	cv.put(INC_REF_VALUE, inc_value);
    	    	cv.put(TIME, expense.mTimestamp);
    	    	cv.put(TIMEZONE, expense.mTimeZone);
    	    	cv.put(TIP, expense.mTip);
    	    	cv.put(CREDIT_CARD, expense.mCardfee);
    	    	cv.put(DISCOUNT, expense.mDiscount);
    	    	cv.put(ICON_ID, expense.mIconID);
    	    	cv.put(CAT, expense.mCategory);
    	    	cv.put(SUB_CAT, expense.mSubCategory);
    	    	cv.put(LAT, expense.mLatitude);
    	    	cv.put(LONGITUDE, expense.mLongitude);
    	    	cv.put(PIC_DATA, expense.mPictureData);
    	    	cv.put(AUDIO_DATA, expense.mAudioData);
    	    	cv.put(GOOGLE_CALENDAR_ID, expense.mGCalendar_id);
    	    	cv.put(GOOGLE_CAL_EVENT_ID, expense.mGCalEvent_id);
    	    	cv.put(COMMENT, expense.mComment);

                db.insert(TABLE_EXPENSES, null, cv);
            }

		// A trip with no budget currencies yields the list [None]. The loop still runs once, so
		// the trip total is refreshed even though no budget row matches None.
		ArrayList<String> currList = getCurrencyListOfTrip(db, trip_id);	
    	
		size = currList.size();
		for (int i = 0; i < size; i++){
			// Each pass rewrites the trip total with the same sum, plus the SPENT of one
			// currency's budget row.
			updateSpentValuesOfTrip(db, trip_id, currList.get(i));
		}
        	// Runs last so that the counters reflect the rows just inserted.
        	updateTripInfoValues(db, trip_id);
    	
    }

	/**
	 * Recomputes two totals from all of a trip's expenses. The trip's SPENT is the sum of the
	 * reference values, and one budget row's SPENT is the sum of the local values in
	 * localCurrency.
	 */
	private void updateSpentValuesOfTrip(SQLiteDatabase db,long trip_id, String localCurrency) {
		
		String querying = "SELECT " + VALUE_LOCAL + ", " + VALUE_REF+ ", " + LOC_CURR 
				+ " FROM "+ TABLE_EXPENSES +" WHERE " + TRIP_ID + " = " + trip_id + " ;";
		float allExpensesValue = 0 ;
		float localExpensesValue = 0 ;
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { 
				// Example: expenses of 10 EUR worth 10 and 20 USD worth 18 in the reference
				// currency, with localCurrency EUR, give trip SPENT 28 and EUR budget SPENT 10.
				// Incomes are negative, so they reduce both sums.
				do{ allExpensesValue = allExpensesValue + cursor.getFloat(1);
					if (cursor.getString(2).equals(localCurrency)){
						localExpensesValue = localExpensesValue + cursor.getFloat(0);
					}
				}while (cursor.moveToNext());
			}
		cursor.close(); }
		

    	ContentValues cv1 = new ContentValues();
    	cv1.put(SPENT, allExpensesValue);
    	String whereClause = TRIP_ID + " = " + trip_id;
		db.update(TABLE_MAIN_TRIPS, cv1, whereClause , null);
		
	    ContentValues cv2 = new ContentValues();
	    cv2.put(SPENT, localExpensesValue);
	    // Both the trip id and the currency are bound here, so the currency code needs no quoting.
	    whereClause = TRIP_ID + " = ? AND " + CURRENCY + " = ? ";
        String[] Args = {"" + trip_id, localCurrency};
        db.update(TABLE_TRIP_CURRENCY, cv2, whereClause, Args);

	}
    
    /************************************************************************************************/
    /********************************** CHECKLIST METHODS **********************************/
    /************************************************************************************************/
   public ArrayList<CheckListInfo> getCheckListOfTripID(SQLiteDatabase db, long trip_id, String Orderby){
       
	   // Returns every checklist item of the trip. The row id, category, subcategory, comment,
	   // checked flag and icon become a CheckListInfo.
	   ArrayList<CheckListInfo> checkListItems = new ArrayList<CheckListInfo>();
	   checkListItems.clear();

       String querying = "SELECT " + CHECKLIST_ID + ", " + CAT + ", " + SUB_CAT +  ", "
    		   + COMMENT +  ", " + ISCHECKED + ", " + ICON_ID
       							+ " FROM "+ TABLE_CHECKLISTS 
                                + " WHERE " + TRIP_ID + " = " +trip_id + ";";
      
      Cursor cursor = db.rawQuery(querying, null);
      if (cursor != null) {
              if (cursor.moveToFirst()) {
            	  boolean isChecked;
            	  // Only a stored 1 means checked; 0 or any other value reads as unchecked.
            	  do{	  if (cursor.getInt(4) == 1){
            	  	        isChecked = true;
            	  	  }else{
            	  		    isChecked = false;
            	  	  }
                     checkListItems.add(new CheckListInfo(cursor.getLong(0), trip_id, cursor.getString(1),
                    		 cursor.getString(2), cursor.getString(3), isChecked, cursor.getInt(5)));
                              
                      }while (cursor.moveToNext());

              }
      cursor.close();
      }
      return checkListItems;
}

   /**
    * Replaces the trip's whole checklist: existing items are deleted, the list is inserted, and
    * N_LISTITEMS is set to its size. An empty list clears the items and stores 0. Item ids are new
    * on every save.
    */
   public void addCheckListToTable(SQLiteDatabase db, long trip_id, ArrayList<CheckListInfo> checkList){
       
	   String whereClause = TRIP_ID + " = " + trip_id;
	   db.delete(TABLE_CHECKLISTS, whereClause, null);

	   int size = checkList.size();
       // Reused for every item; the same six keys are overwritten on each pass.
       ContentValues cv = new ContentValues();
       for(int i = 0; i < size ; i++){
       	CheckListInfo check = checkList.get(i);
       	int checkInt;  
       	if (check.mIsChecked){
       		checkInt = 1;
       	}else{
       		checkInt = 0;
       	}
       	cv.put(ISCHECKED, checkInt);
       	cv.put(TRIP_ID, trip_id);
       	cv.put(ICON_ID, check.mIconID);
       	cv.put(CAT, check.mCategory);
       	cv.put(SUB_CAT, check.mSubCategory);    	    	
       	cv.put(COMMENT, check.mComment);

    	db.insert(TABLE_CHECKLISTS, null, cv);
   }
       ContentValues cvTrip = new ContentValues();
       // Keeps the trip's item count equal to the rows just written, so the trip list does not
       // need to count checklist rows.
       cvTrip.put(N_LISTITEMS, size);
       db.update(TABLE_MAIN_TRIPS, cvTrip, whereClause , null);

   }
    
    /************************************************************************************************/
    /********************************** CURRENCIES METHODS **********************************/
    /************************************************************************************************/
    public ArrayList<String> getCurrencyListOfTrip(SQLiteDatabase db, long trip_id) {
    	
    	// Returns the distinct currency codes budgeted for a trip, or the single entry None when
    	// it has none; the list is never empty.
    	ArrayList<String> currencyList = new ArrayList<String>();
    	currencyList.clear();
    	String querying = "SELECT DISTINCT " + CURRENCY + " FROM "+ TABLE_TRIP_CURRENCY +" WHERE " + TRIP_ID + " = " + trip_id + " ;";
    	
		Cursor cursor = db.rawQuery(querying, null);
		
    	if (cursor == null) { 
    		currencyList.add("None"); 
    	}else if (!cursor.moveToFirst()){
           // Callers iterate over this sentinel as if it were a real code; addToExpenses and
           // removeAnyExpenseWithRemovedCurrency both receive it when a trip has no currencies.
           currencyList.add("None");
           cursor.close();
        }else{
           cursor.moveToFirst();
           do{currencyList.add(cursor.getString(0));    
           }while(cursor.moveToNext());
           cursor.close();
        }
	    return currencyList;
	}   
    
    
    /**
     * Matches the localized country text stored at seeding and returns that row's currency code,
     * or None.
     */
    public String getCurrencyOfCountry(SQLiteDatabase db, String country) {

    	String currency = "None";
    	String querying = "SELECT "+SYMBOL+" FROM "+TABLE_ALLCURRENCIES
    			+" WHERE " +COUNTRY+ " = ? ;" ;
		Cursor cursor = db.rawQuery(querying, new String[]{String.valueOf(country)});
		if (cursor != null) {
			if (cursor.moveToFirst()) { currency = cursor.getString(0); }
		cursor.close(); }
		
		return currency;
    }
    
    /**
     * The reverse of the catalog lookup: a code goes in and the localized currency name comes out,
     * or None when the code is unknown.
     */
    public String getNameOfCurrencySymbol(SQLiteDatabase db, String symbol) {

    	String name = "None";
    	String querying = "SELECT "+NAME+" FROM "+TABLE_ALLCURRENCIES
    			+" WHERE " +SYMBOL+ " = \"" + symbol + "\" ;" ;
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { name = cursor.getString(0); }
		cursor.close(); }
		
		return name;
    }
    
    /**
     * Returns the id, name and email of each person in the trip; the trip id is filled in from the
     * argument.
     */
    public ArrayList<PeopleInfo> getPeopleInfoArrayList(SQLiteDatabase db, long trip_id) {
    	
    	ArrayList<PeopleInfo> peopleInfoList = new ArrayList<PeopleInfo>();
    	String querying = "SELECT " +PEOPLE_ID+", "+NAME+", "+EMAILACCOUNT+" FROM "+TABLE_TRIP_PEOPLE
    			+" WHERE " +TRIP_ID+ " = " + trip_id + " ;" ;
    	peopleInfoList.clear();
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do{ peopleInfoList.add(new PeopleInfo(cursor.getLong(0), trip_id, cursor.getString(1), cursor.getString(2)));
				}while(cursor.moveToNext());
			}
			cursor.close(); 
		}

		return peopleInfoList;
    }
    
    
    /**
     * Returns the trip's budget rows as BudgetInfo objects.
     */
    public ArrayList<BudgetInfo> getCurrBudgetArrayList(SQLiteDatabase db, long trip_id) {
    	
    	ArrayList<BudgetInfo> budgetList = new ArrayList<BudgetInfo>();
    	String querying = "SELECT " +BUDGET_ID+", "+CURRENCY+", "+DECIMALPLACES+", "+BUDGET+", "+ 
    						SPENT+", "+REF_BUDGET_RATE 
    						+" FROM "+TABLE_TRIP_CURRENCY
    						+" WHERE " +TRIP_ID+ " = " + trip_id + " ;" ;
    	budgetList.clear();
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do{ 
					// BudgetInfo takes budget, spent and rate before the decimal places, so cursor
					// column 2 is passed last.
					budgetList.add(new BudgetInfo(cursor.getLong(0), cursor.getString(1),
							   cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5), cursor.getInt(2)));
				}while(cursor.moveToNext());
			}
			cursor.close(); 
		}

		return budgetList;
	}
    
    
    /************************************************************************************************/
    /*************************************** REMOVE & ADD METHODS **********************************/
    /************************************************************************************************/
    public void removeTrip(Context ctxt, SQLiteDatabase db, long trip_id) {
    	
    	getTripInfoFromNameorID(db, "no", trip_id);

    	// The expenses are read before the delete because their picture paths are needed
    	// afterwards.
    	ArrayList<ExpenseInfo> expenseList = getListOfExpensesfromTripID(db, trip_id, TIME, "ASC");

    	String whereClause = TRIP_ID + " = " + trip_id;

        // Deletes the trip row, then its budgets and people, then its expenses, as separate
        // statements; a caller that needs all or nothing wraps the call in a transaction.
        db.delete(TABLE_MAIN_TRIPS, whereClause, null);
    	removePeopleCurrenciesfromTrip(db, trip_id); // THIS REMOVES ALL CURRENCIES AND PEOPLE FROM TRIP
        db.delete(TABLE_EXPENSES, whereClause, null);

        int expSize = expenseList.size();
        if (expSize > 0) {
            for (int i = 0; i < expSize; i++) {
                // None marks an expense without a picture; any other path is deleted if the file
                // still exists.
                if (!expenseList.get(i).mPictureData.equals("None")) {
                    File pic = new File(expenseList.get(i).mPictureData);
                    if (pic.exists()) {
                        pic.delete();
                    }
                }
            }
        }
    }

    /**
     * The row is read first because its file paths, local currency and trip id are gone after the
     * delete. A positive expense_id selects the row to delete; otherwise cal_event_id does.
     * getExpenseInfo gives the event id priority instead, so a caller passing both positive must
     * name the same row. An id that matches no row changes nothing.
     */
    public void removeExpense(Context ctxt, SQLiteDatabase db, long expense_id, long cal_event_id) {

		ExpenseInfo expense = getExpenseInfo(db, expense_id, cal_event_id);
		// An unknown id returns before any file or row is touched.
		if (expense == null) {
			return;
		}
		String whereClause;
    	if (expense_id > 0){
			whereClause = EXP_ID + " = " + expense_id;
		}else{
			whereClause = GOOGLE_CAL_EVENT_ID + " = " + cal_event_id;
		}

        // A duplicate keeps the same recording, so the file goes only with its last expense.
        if (!expense.mAudioData.equals("None") && DatabaseUtils.queryNumEntries(db, TABLE_EXPENSES,
                AUDIO_DATA + " = ?", new String[] {expense.mAudioData}) == 1){
            // queryNumEntries runs before the row delete, so a count of 1 means this row is the
            // recording's only user.
            File audio = new File(expense.mAudioData);
            if(audio.exists()){
                audio.delete();
            }
        }

        // Pictures need no count: duplicateExpense sets the copy's picture to None, so each
        // picture path belongs to one row.
        if (!expense.mPictureData.equals("None")){
    		File pic = new File(expense.mPictureData);
    		if(pic.exists()){
             pic.delete();
         	}
         }
		
    	db.delete(TABLE_EXPENSES, whereClause, null);
        
       
            // This call refreshes both the budget row of the deleted expense's currency and the
            // trip total; when the currency is None, neither is refreshed.
            if (!expense.mLocalCurrency.equals("None")){
                updateSpentValuesOfTrip(db, expense.mTrip_id, expense.mLocalCurrency);
            }
            // The counters are recounted from the remaining rows.
            updateTripInfoValues(db, expense.mTrip_id);

    }

    
    /**
     * Deletes the trip's budget rows and people; its expenses are left in place.
     */
    public void removePeopleCurrenciesfromTrip(SQLiteDatabase db, long trip_id) {
    	
    	String whereClause = TRIP_ID + " = " + trip_id;
        db.delete(TABLE_TRIP_CURRENCY, whereClause, null);
        db.delete(TABLE_TRIP_PEOPLE, whereClause, null);
    }

public void removeAnyExpenseWithRemovedCurrency(SQLiteDatabase db, long trip_id){

    	// Reads the currencies still in TripCurrencies, so this must run after the removed
    	// currencies are gone from that table.
    	ArrayList<String> tripCurrencyList = getCurrencyListOfTrip(db, trip_id);
    	int size = tripCurrencyList.size();
        
    	String whereClause = TRIP_ID + " = ?";
    	// Slot 0 holds the trip id, and one slot per currency follows, matching the placeholders
    	// appended below.
    	String[] Args = new String[size + 1];
    	Args[0] = "" + trip_id;
        
        // Builds "trip_id = ? AND LocalCurrencyName != ? AND ..." with one bound argument per
        // currency. For [EUR, USD], an expense of this trip survives only if its currency is EUR
        // or USD; other trips' expenses are never touched. A NULL currency compares as unknown,
        // so such rows are never deleted.
        for (int i=0; i < size; i++){
        	Args[i + 1] = tripCurrencyList.get(i);
    		whereClause = whereClause + " AND " + LOC_CURR + " != ?";
        }
        // With the sentinel list [None], the clause is the trip id plus one test against None, so
        // every expense of the trip that has a real currency code is deleted.
        db.delete(TABLE_EXPENSES, whereClause , Args);

        // Budgets and the trip total are rebuilt from the remaining rows. With the sentinel, no
        // budget row is updated, but the trip total still is.
        for (int i=0; i<size; i++){
           updateSpentValuesOfTrip(db, trip_id, tripCurrencyList.get(i));
        }

    	updateTripInfoValues(db, trip_id);
    }


    /**
     * Returns the catalog's decimal places for a code, or 2 when the code is not there; the result
     * is the same as getDecimalPlacesFromCurrency.
     */
    public int getCurrencyDecimalPlaces(SQLiteDatabase db, String currencyName){
    	
    	int decimalPlaces = 2;
    	String querying = "SELECT "+DECIMALPLACES+" FROM "+TABLE_ALLCURRENCIES+" WHERE " +SYMBOL+ " = \"" + currencyName + "\" ;" ;
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {decimalPlaces = cursor.getInt(0);   	}
		cursor.close(); }
		
		return decimalPlaces;
    }

    /**
     * Records a rate for a pair. When no row exists in either direction it inserts a new one;
     * otherwise it updates every stored row of the pair with the new time.
     */
    public void addCurrencyRate(SQLiteDatabase db, String Currency1, String Currency2, float rate, int added){

    	Calendar c = new GregorianCalendar();
    	// Only the sign matters here. getCurrencyRate returns -1 when no row exists and 1 when
    	// both codes are equal, so equal codes take the update branch, which matches no stored
    	// row.
    	float test =  getCurrencyRate(db, Currency1, Currency2);

    	ContentValues cv = new ContentValues();
    	cv.put(TIME, c.getTimeInMillis());
    	cv.put(RATE, rate);
    	cv.put(MANUALLY_ADDED, added);

   	    // getCurrencyRate searches both orientations, so a positive result means a row for this
   	    // pair exists one way or the other. In that case every row of the pair gets the new time,
   	    // rows stored as (Currency1, Currency2) the rate and rows stored the other way round its
   	    // inverse. Only when no row exists is a row inserted, as (Currency1, Currency2).
   	    if (test <= 0) {
	    	cv.put(CURR_1, Currency1);
	    	cv.put(CURR_2, Currency2);
	        db.insert(TABLE_CURRENCY_RATE, null, cv);
    	    	
        }else{
        	String whereClause = CURR_1 + " = ? AND "+ CURR_2 + " = ?" ;
           db.update(TABLE_CURRENCY_RATE, cv, whereClause, new String[] {Currency1, Currency2});
           // Example: a rate of 0.8 for (EUR, USD) is written to the (EUR, USD) rows and 1.25 to
           // the (USD, EUR) rows; both get the same time and flag.
           cv.put(RATE, 1 / rate);
           db.update(TABLE_CURRENCY_RATE, cv, whereClause, new String[] {Currency2, Currency1});
        }
    }
    
    
    
    /**
     * Returns the codes with a counter above 0, highest first. With the seeded counters that is
     * eight codes: EUR and USD at 2, then CNY, HKD, INR, JPY, TWD and GBP at 1, with ties in
     * whatever order SQLite returns them.
     */
    public ArrayList<String> getImportantCurrencies(SQLiteDatabase db) {
    	ArrayList<String> currenciesList = new ArrayList<String>();
    	String querying = "SELECT " + SYMBOL + " FROM " + TABLE_ALLCURRENCIES + " WHERE " + COUNT + " > "+0+" ORDER BY " + COUNT + " DESC;";
        currenciesList.clear();
        Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null){
			if (cursor.moveToFirst()) {
				do{currenciesList.add(cursor.getString(0));
				}while (cursor.moveToNext());
			}
		cursor.close();
		}
		return currenciesList;  
   }
    
    /**
     * Suggests codes that have a stored rate with RefCurrency in the first position; pairs stored
     * the other way round are not found.
     */
    public ArrayList<String> getSuggestionCurrencies(SQLiteDatabase db, String RefCurrency) {
    	ArrayList<String> currenciesList = new ArrayList<String>();
    	String querying = "SELECT DISTINCT " + CURR_2 + " FROM " + TABLE_CURRENCY_RATE + " WHERE " + CURR_1 + " =\"" + RefCurrency + "\";";
        currenciesList.clear();
        Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null){
			if (cursor.moveToFirst()) {
				do{ currenciesList.add(cursor.getString(0));
				}while (cursor.moveToNext());
			}
		cursor.close();
		}
		return currenciesList;
   }
    
    /**
     * Uses the same filter and order as getImportantCurrencies but returns full CurrencyInfo
     * objects; the last two constructor arguments are fixed at -1f and false.
     */
    public ArrayList<CurrencyInfo> getImportantCurrencyInfos(SQLiteDatabase db) {
        ArrayList<CurrencyInfo> currenciesList = new ArrayList<CurrencyInfo>();
    	String querying = "SELECT "+CURR_ID+", "+NAME+", " + SYMBOL + ", "+COUNTRY+", "+DECIMALPLACES+" FROM " + TABLE_ALLCURRENCIES + " WHERE " + COUNT + " > "+0+" ORDER BY " + COUNT + " DESC;";
        Cursor c = db.rawQuery(querying, null);
		if (c != null){
			if (c.moveToFirst()) {
				do{ currenciesList.add(new CurrencyInfo(c.getInt(0), c.getString(1), c.getString(2), 
						c.getString(3), c.getInt(4), -1f, false));
				}while (c.moveToNext());
			}
		c.close();
		}
		return currenciesList;
   }
    
    
    /**
     * Counts the distinct local currencies used in a trip's expenses, leaving out the settings'
     * reference currency when includeRef is false. Example: expenses in EUR, EUR, USD and JPY with
     * EUR as reference give 3, or 2 with includeRef false.
     */
    public int getDifferentCurrFromTrip(SQLiteDatabase db, long trip_id, boolean includeRef){
    
    	int count = 0;
    	String querying;
    	String refString = "";
    	if (!includeRef){
    		 GlobalSettingsInfo temp = getGlobalSettings(db);
    		 refString = " AND " + LOC_CURR + " != \"" + temp.mRefCurrency + "\"";
    	}
    	
    	querying = "SELECT DISTINCT " + LOC_CURR + " FROM " + TABLE_EXPENSES + " WHERE " 
    			+ TRIP_ID + " = " + trip_id + refString + ";";
    	
    	Cursor c = db.rawQuery(querying, null);
		if (c != null){
			if (c.moveToFirst()) {
				do{count++;
				}while (c.moveToNext());
			}
		c.close();
		}
		return count;
    }
    
	/**
	 * Converts every expense and trip stored in oldReference to newRefCurrency by dividing its
	 * reference amounts by getCurrencyRate(oldReference, newRefCurrency). Example: with the only
	 * rate row (EUR, USD, 1.1), that call returns 1/1.1, so 100 EUR becomes 110 USD.
	 */
	public void changeTheRefValue(SQLiteDatabase db, String oldReference, String newRefCurrency) {
			
		int decPlaces = getDecimalPlacesFromCurrency(db, newRefCurrency);
		// A rate row for the pair must exist beforehand, since without one getCurrencyRate returns
		// -1. Equal codes give 1, which leaves the amounts as they are.
		float changeRate = getCurrencyRate(db, oldReference, newRefCurrency);
		ContentValues cvExp = new ContentValues(); 
    	// REF_CURR stays in the reused ContentValues; only the four amounts change from row to
    	// row.
    	cvExp.put(REF_CURR, newRefCurrency);
   	
    	String querying = "SELECT " + EXP_ID +", " + REF_LOC_RATE + ", " + VALUE_REF + ", " + EXP_REF_VALUE
   			+ ", " + INC_REF_VALUE + " FROM " + TABLE_EXPENSES + " WHERE " + REF_CURR + " = \"" + oldReference + "\";";
    	
		Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { 
				do{
				// The stored local-to-reference rate is divided by the same factor as the amounts.
				float prevRate = (cursor.getFloat(1)) / changeRate;
				float prevValue = (cursor.getFloat(2)) / changeRate;
				String whereClause = EXP_ID + " = " + cursor.getLong(0);
				cvExp.put(REF_LOC_RATE, prevRate);
				cvExp.put(VALUE_REF, prevValue);
				cvExp.put(EXP_REF_VALUE, cursor.getFloat(3) / changeRate);
				cvExp.put(INC_REF_VALUE, cursor.getFloat(4) / changeRate);
				
				db.update(TABLE_EXPENSES, cvExp, whereClause , null);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}

		//update trips
		querying = "SELECT " + TRIP_ID + ", " + SPENT + " FROM " + TABLE_MAIN_TRIPS + " WHERE " + REF_CURR + " = \"" + oldReference + "\";";
		ContentValues cvTrip = new ContentValues();
    	cvTrip.put(REFCURRDECIMALPLACES, decPlaces);
    	cvTrip.put(REF_CURR, newRefCurrency);
   	
		Cursor cur = db.rawQuery(querying, null);
		if (cur != null) {
			if (cur.moveToFirst()) { 
				do{ float prevValue = (cur.getFloat(1)) / changeRate;
				String whereClause = TRIP_ID + " = " + cur.getLong(0);
				cvTrip.put(SPENT, prevValue);
				
				db.update(TABLE_MAIN_TRIPS, cvTrip, whereClause , null);
				}while(cur.moveToNext());
			}
			cur.close();
		}

	}
    
    /**
     * Looks up the newest stored rate for a pair. A row stored in reversed order is returned as
     * is, and a row stored in the asked order is returned inverted; the result is -1 when neither
     * exists.
     */
    public float getCurrencyRate(SQLiteDatabase db, String Currency1, String Currency2) {
    
    	if (Currency1.equals(Currency2)){
    		return 1;
    	}
    	float rate = -1;
    	// Example: with the only row (EUR, USD, 1.25), getCurrencyRate(USD, EUR) finds it here and
    	// returns 1.25, while getCurrencyRate(EUR, USD) falls through to the second query and
    	// returns 0.8.
    	String querying = "SELECT " + RATE + ", "+TIME+" FROM "+TABLE_CURRENCY_RATE+" WHERE " + CURR_1 + " = \""+Currency2
    			+ "\" AND " + CURR_2 +" = " +"\""+ Currency1 + "\"" + " ORDER BY " + TIME + " DESC;" ;
    	Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {if (cursor.moveToFirst()) {rate = cursor.getFloat(0) ; } 
								cursor.close(); }
		// A stored rate of 0 or below is not accepted here, and the other direction is tried
		// instead.
		if (rate > 0){
			return rate;
		}else{
	    	querying = "SELECT " + RATE + ", "+TIME+" FROM "+TABLE_CURRENCY_RATE+" WHERE " + CURR_1 + " = \""+Currency1
	    			+ "\" AND "+ CURR_2 +" = "+"\""+Currency2+ "\"" + " ORDER BY " + TIME + " DESC;" ;
	    	rate = -1;
			Cursor c = db.rawQuery(querying, null);
			if (c != null) {if (c.moveToFirst()) {rate = c.getFloat(0) ;  
												 rate = 1 / rate; } 
							c.close(); }
			return rate;
		}

    }
   
    /**
     * Returns the newest timestamp across all rate rows, or 0 when no rate has been stored.
     */
    public long getTimeStampOfCurrencyUpdate(SQLiteDatabase db){
    	long timeStamp = 0;
    	String querying = "SELECT " + TIME + " FROM " + TABLE_CURRENCY_RATE + " ORDER BY " + TIME + " DESC;" ;
    													
    	Cursor c = db.rawQuery(querying, null);
		if (c != null) {if (c.moveToFirst()) {timeStamp = c.getLong(0); }
			c.close(); }
       
    	return timeStamp;
    }
    
    /**
     * Bumps a currency's usage counter, or sets it to 0 when reset is true. A counter of 0 jumps
     * to 3, above the seeded maximum of 2, so a newly used currency sorts ahead of the seeded
     * ones; later uses add 1. Example: 0 becomes 3, then 4.
     */
    public void increaseorResetCurrencyCounter(SQLiteDatabase db, String Currency, boolean reset) {
    	
    	long curr_id = 0;
    	int counter = 0;
    	String querying = "SELECT " + CURR_ID + ", " + COUNT +" FROM " + TABLE_ALLCURRENCIES +
                " WHERE " + SYMBOL + " = \"" + Currency +"\" ;";
		
    	Cursor cursor = db.rawQuery(querying, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do{
				curr_id = cursor.getLong(0);
				counter = cursor.getInt(1);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		if (counter == 0){
			counter = 3;
		}else{
			counter++;
		}
		
		if (reset){
			counter = 0;
		}
		
	    ContentValues cv = new ContentValues();
    	cv.put(COUNT, counter);
    	// An unknown code leaves curr_id at 0, which no autoincrement row has, so the update
    	// changes nothing.
    	String whereClause = CURR_ID + " = " + curr_id;

		db.update(TABLE_ALLCURRENCIES, cv, whereClause , null); 
    }
   
    /**
     * Adds 1 to the usage counter of a subcategory row, matched by name alone across categories,
     * with the last matching row winning. None is ignored, and an unknown name leaves cat_id at 0,
     * so nothing is updated.
     */
    public void increaseSubCategoryCounter(SQLiteDatabase db, String subCat) {
    	
    	long cat_id = 0;
    	int counter = 0;
    	if (!subCat.equals("None")){
	    	String querying = "SELECT " + CAT_ID + ", " + COUNT +" FROM " + TABLE_CATS +
	                " WHERE " + SUB_CAT + " = ? ;";
			
	    	Cursor cursor = db.rawQuery(querying, new String[]{subCat});
			if (cursor != null) {
				if (cursor.moveToFirst()) {	
					do{	cat_id = cursor.getLong(0);
						counter = cursor.getInt(1);
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			counter++;
			    ContentValues cv = new ContentValues();
		    	cv.put(COUNT, counter);
		    	String whereClause = CAT_ID + " = " + cat_id;

				db.update(TABLE_CATS, cv, whereClause , null); 
	    }
    }
   
   /**
    * Sums the reference values of one person's expenses within a trip. Incomes are negative and
    * lower the sum, and a person with no rows gives 0.
    */
   public float getExpensesofPerson(SQLiteDatabase db, long trip_id, String PersonName) {
    	
    	float value = 0;
    	String querying = "SELECT " + VALUE_REF + " FROM " + TABLE_EXPENSES 
    			+ " WHERE " + PEOPLE_NAME + " = ? "
    			+ "AND " + TRIP_ID + " = " + trip_id + ";";
		
    	Cursor c = db.rawQuery(querying, new String[]{String.valueOf(PersonName)});
		if (c != null) {
			if (c.moveToFirst()) {
				do{ value = value + c.getFloat(0);
				}while(c.moveToNext());
			}
			c.close();
		}
		
		return value;
    }
    
   /**
    * Adds a person to a trip; CONTACT_ID is not set and stays NULL.
    */
   public void addToPeople(SQLiteDatabase db, String PersonName, String emailAccount, long trip_id) {
   	
    	ContentValues cv = new ContentValues();
    	cv.put(NAME, PersonName);
    	cv.put(EMAILACCOUNT, emailAccount);
    	cv.put(TRIP_ID, trip_id);
    	
    	db.insert(TABLE_TRIP_PEOPLE, null, cv);
    }
   
   /**
    * Adds a budget row for a currency. Decimal places come from the catalog, 2 when the code is
    * unknown, and REF_BUDGET_RATE stays NULL.
    */
   public void addToCurrBudgets(SQLiteDatabase db, String currency, float budget, float spent, long trip_id){
	   	
	   	int decimalPlaces = getCurrencyDecimalPlaces(db, currency);
	   	
	    ContentValues cv = new ContentValues();
	
	   	cv.put(CURRENCY, currency);
	   	cv.put(DECIMALPLACES, decimalPlaces);
	   	cv.put(BUDGET, budget);
	   	cv.put(SPENT, spent);
	   	cv.put(TRIP_ID, trip_id);
	    
	   	db.insert(TABLE_TRIP_CURRENCY, null, cv);
	   }
   
   
    /**
     * Uses the same lookup and the same default as getCurrencyDecimalPlaces.
     */
    public int getDecimalPlacesFromCurrency(SQLiteDatabase db, String symbol){
    	int decimal = 2;	
    	String querying = "SELECT " + DECIMALPLACES + " FROM " + TABLE_ALLCURRENCIES
    			+ " WHERE " + SYMBOL + " = \"" + symbol +"\";";
		Cursor c = db.rawQuery(querying, null);
		if (c != null){
			if(c.moveToFirst()){ decimal = c.getInt(0);
			}
			c.close();
		}
    	return decimal;
    }
    
    /**
     * Called only by fillAllCurrencies during onCreate.
     */
    private void addToAllCurrencies(SQLiteDatabase db, String name, String symbol, 
    		String country, int decimal_places, int counter){
    	ContentValues cv = new ContentValues();
    	cv.put(NAME, name);
    	cv.put(SYMBOL, symbol);
    	cv.put(COUNTRY, country);
    	cv.put(COUNT, counter);
    	cv.put(DECIMALPLACES, decimal_places);

    	db.insert(TABLE_ALLCURRENCIES, null, cv);
    }
    
    /**
     * Returns every catalog currency, most used first and alphabetical by code within the same
     * counter.
     */
    public ArrayList<CurrencyInfo> getAllCurrencies(SQLiteDatabase db){
    	ArrayList<CurrencyInfo> AllCurrencies = new ArrayList<CurrencyInfo>();
    	String querying = "SELECT " + CURR_ID + ", " + NAME + ", " + SYMBOL + ", " + COUNTRY + ", " + DECIMALPLACES
    			+ " FROM " +TABLE_ALLCURRENCIES + " ORDER BY " + COUNT + " DESC, " + SYMBOL + " ASC;";
    	
    	Cursor c = db.rawQuery(querying, null);
		if (c != null && c.moveToFirst()){
			do{
				AllCurrencies.add(new CurrencyInfo(c.getInt(0), c.getString(1), c.getString(2), 
						c.getString(3), c.getInt(4), -1f, false));
				
			}while (c.moveToNext());
			c.close();
		}
    	return AllCurrencies;
    }
    
    /**
     * Seeds one catalog row per currency: the localized name and country text from resources, a
     * fixed code, its decimal places and a starting counter. Region entries such as Europe,
     * Caribbean_States, West_Africa and Central_Africa cover several countries with one row.
     */
    private void fillAllCurrencies(SQLiteDatabase db){

    // AFN is stored with 0 decimal places, the value decimal lookups then return for it.
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Afghanistan_C),"AFN",
    		mContext.getResources().getString(R.string.Afghanistan), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Albania_C), "ALL",
    		mContext.getResources().getString(R.string.Albania), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Algeria_C), "DZD" ,
    		mContext.getResources().getString(R.string.Algeria), 2, 0);
    addToAllCurrencies(db,  mContext.getResources().getString(R.string.Angola_C), "AOA",
    		mContext.getResources().getString(R.string.Angola), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Caribbean_States_C), "XCD",
    		mContext.getResources().getString(R.string.Caribbean_States), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Argentina_C), "ARS" ,
    		mContext.getResources().getString(R.string.Argentina), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Armenia_C), "AMD",
    		mContext.getResources().getString(R.string.Armenia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Aruba_C), "AWG" ,
    		mContext.getResources().getString(R.string.Aruba), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Australia_C), "AUD",
    		mContext.getResources().getString(R.string.Australia), 2, 0);
    // EUR starts with counter 2, a value shared only with USD and the highest one seeded.
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Europe_C), "EUR" ,
    		mContext.getResources().getString(R.string.Europe), 2, 2);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Azerbaijan_C), "AZN",
    		mContext.getResources().getString(R.string.Azerbaijan), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Bahamas_C), "BSD",
    		mContext.getResources().getString(R.string.Bahamas), 2, 0);
    // BHD is one of the currencies seeded with 3 decimal places, along with IQD, JOD, KWD, LYD,
    // OMR and TND.
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Bahrain_C), "BHD" ,
    		mContext.getResources().getString(R.string.Bahrain), 3, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Bangladesh_C), "BDT",
    		mContext.getResources().getString(R.string.Bangladesh), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Barbados_C), "BBD",
    		mContext.getResources().getString(R.string.Barbados), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Belarus_C), "BYR" ,
    		mContext.getResources().getString(R.string.Belarus), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Belize_C), "BZD",
    		mContext.getResources().getString(R.string.Belize), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.West_Africa_C), "XOF" ,
    		mContext.getResources().getString(R.string.West_Africa), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Central_Africa_C), "XAF",
    		mContext.getResources().getString(R.string.Central_Africa), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Bermuda_C), "BMD" ,
    		mContext.getResources().getString(R.string.Bermuda), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Bhutan_C),"BTN",
    		mContext.getResources().getString(R.string.Bhutan), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Bolivia_C), "BOB",
    		mContext.getResources().getString(R.string.Bolivia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Botswana_C), "BWP",
    		mContext.getResources().getString(R.string.Botswana), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Brazil_C),"BRL" ,
    		mContext.getResources().getString(R.string.Brazil), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Brunei_C), "BND",
    		mContext.getResources().getString(R.string.Brunei), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Bosnia_Herzegovina_C), "BAM",
    		mContext.getResources().getString(R.string.Bosnia_Herzegovina), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Bulgaria_C), "BGN",
    		mContext.getResources().getString(R.string.Bulgaria), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Burundi_C), "BIF" ,
    		mContext.getResources().getString(R.string.Burundi), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Cambodia_C), "KHR",
    		mContext.getResources().getString(R.string.Cambodia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Canada_C), "CAD" ,
    		mContext.getResources().getString(R.string.Canada), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Cape_Verde_C), "CVE" ,
    		mContext.getResources().getString(R.string.Cape_Verde), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Cayman_Islands_C), "KYD",
    		mContext.getResources().getString(R.string.Cayman_Islands), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Chile_C), "CLP" ,
    		mContext.getResources().getString(R.string.Chile), 0, 0);
    // CNY is one of the six currencies seeded with counter 1: CNY, HKD, INR, JPY, TWD and GBP.
    addToAllCurrencies(db, mContext.getResources().getString(R.string.China_C), "CNY",
    		mContext.getResources().getString(R.string.China), 2, 1);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Colombia_C), "COP" ,
    		mContext.getResources().getString(R.string.Colombia), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Comoros_C), "KMF",
    		mContext.getResources().getString(R.string.Comoros), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Congo_C), "CDF",
    		mContext.getResources().getString(R.string.Congo), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Costa_Rica_C), "CRC",
    		mContext.getResources().getString(R.string.Costa_Rica), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Croatia_C), "HRK" ,
    		mContext.getResources().getString(R.string.Croatia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Cuba_C),"CUP",
    		mContext.getResources().getString(R.string.Cuba), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Czech_C), "CZK",
    		mContext.getResources().getString(R.string.Czech), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Denmark_C),"DKK",
    		mContext.getResources().getString(R.string.Denmark), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Djibouti_C), "DJF" ,
    		mContext.getResources().getString(R.string.Djibouti), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Dominican_C), "DOP",
    		mContext.getResources().getString(R.string.Dominican), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Egypt_C), "EGP",
    		mContext.getResources().getString(R.string.Egypt), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Eritrea_C),"ERN",
    		mContext.getResources().getString(R.string.Eritrea), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Ethiopia_C), "ETB",
    		mContext.getResources().getString(R.string.Ethiopia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Falkland_C), "FKP" ,
    		mContext.getResources().getString(R.string.Falkland), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Fiji_C), "FJD",
    		mContext.getResources().getString(R.string.Fiji), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.French_Overseas_C), "XPF" ,
    		mContext.getResources().getString(R.string.French_Overseas), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Gambia_C), "GMD",
    		mContext.getResources().getString(R.string.Gambia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Georgia_C), "GEL" ,
    		mContext.getResources().getString(R.string.Georgia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Ghana_C), "GHC",
    		mContext.getResources().getString(R.string.Ghana), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Gibraltar_C), "GIP",
    		mContext.getResources().getString(R.string.Gibraltar), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Guatemala_C),"GTQ",
    		mContext.getResources().getString(R.string.Guatemala), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Guinea_C), "GNF",
    		mContext.getResources().getString(R.string.Guinea), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Guyana_C), "GYD" ,
    		mContext.getResources().getString(R.string.Guyana), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Haiti_C), "HTG",
    		mContext.getResources().getString(R.string.Haiti), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Honduras_C), "HNL",
    		mContext.getResources().getString(R.string.Honduras), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Hong_Kong_C),"HKD",
    		mContext.getResources().getString(R.string.Hong_Kong), 2, 1);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Hungary_C), "HUF",
    		mContext.getResources().getString(R.string.Hungary), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Iceland_C), "ISK",
    		mContext.getResources().getString(R.string.Iceland), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.India_C), "INR",
    		mContext.getResources().getString(R.string.India), 2, 1);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Indonesia_C),"IDR",
    		mContext.getResources().getString(R.string.Indonesia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Iran_C), "IRR" ,
    		mContext.getResources().getString(R.string.Iran), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Iraq_C), "IQD",
    		mContext.getResources().getString(R.string.Iraq), 3, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Israel_C),"ILS",
    		mContext.getResources().getString(R.string.Israel), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Jamaica_C), "JMD",
    		mContext.getResources().getString(R.string.Jamaica), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Japan_C),"JPY" ,
    		mContext.getResources().getString(R.string.Japan), 0, 1);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Jordan_C), "JOD",
    		mContext.getResources().getString(R.string.Jordan), 3, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Kazakhstan_C),"KZT" ,
    		mContext.getResources().getString(R.string.Kazakhstan), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Kenya_C), "KES",
    		mContext.getResources().getString(R.string.Kenya), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.NKorea_C), "KPW" ,
    		mContext.getResources().getString(R.string.NKorea), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.SKorea_C),"KRW",
    		mContext.getResources().getString(R.string.SKorea), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Kuwait_C), "KWD",
    		mContext.getResources().getString(R.string.Kuwait), 3, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Kyrgyzstan_C), "KGS",
    		mContext.getResources().getString(R.string.Kyrgyzstan), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Laos_C), "LAK",
    		mContext.getResources().getString(R.string.Laos), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Latvia_C), "LVL",
    		mContext.getResources().getString(R.string.Latvia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Lebanon_C), "LBP" ,
    		mContext.getResources().getString(R.string.Lebanon), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Lesotho_C), "LSL",
    		mContext.getResources().getString(R.string.Lesotho), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Liberia_C),"LRD",
    		mContext.getResources().getString(R.string.Liberia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Libya_C),"LYD" ,
    		mContext.getResources().getString(R.string.Libya), 3, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Lithuania_C), "LTL",
    		mContext.getResources().getString(R.string.Lithuania), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Macau_C), "MOP",
    		mContext.getResources().getString(R.string.Macau), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Macedonia_C), "MKD" ,
    		mContext.getResources().getString(R.string.Macedonia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Madagascar_C),"MGA",
    		mContext.getResources().getString(R.string.Madagascar), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Malawi_C), "MWK",
    		mContext.getResources().getString(R.string.Malawi), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Malaysia_C), "MYR",
    		mContext.getResources().getString(R.string.Malaysia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Maldives_C), "MVR" ,
    		mContext.getResources().getString(R.string.Maldives), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Mauritania_C),"MRO",
    		mContext.getResources().getString(R.string.Mauritania), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Mauritius_C), "MUR",
    		mContext.getResources().getString(R.string.Mauritius), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Mexico_C),"MXN",
    		mContext.getResources().getString(R.string.Mexico), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Moldova_C), "MDL",
    		mContext.getResources().getString(R.string.Moldova), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Mongolia_C), "MNT" ,
    		mContext.getResources().getString(R.string.Mongolia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Morocco_C), "MAD",
    		mContext.getResources().getString(R.string.Morocco), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Mozambique_C),"MZM",
    		mContext.getResources().getString(R.string.Mozambique), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Myanmar_C), "MMK",
    		mContext.getResources().getString(R.string.Myanmar), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Namibia_C), "NAD" ,
    		mContext.getResources().getString(R.string.Namibia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Nepal_C), "NPR",
    		mContext.getResources().getString(R.string.Nepal), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Nether_Antilles_C), "ANG",
    		mContext.getResources().getString(R.string.Nether_Antilles), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Zealand_C), "NZD",
    		mContext.getResources().getString(R.string.Zealand), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Nicaragua_C), "NIO",
    		mContext.getResources().getString(R.string.Nicaragua), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Nigeria_C), "NGN",
    		mContext.getResources().getString(R.string.Nigeria), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Norway_C), "NOK",
    		mContext.getResources().getString(R.string.Norway), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Oman_C), "OMR" ,
    		mContext.getResources().getString(R.string.Oman), 3, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Pakistan_C), "PKR",
    		mContext.getResources().getString(R.string.Pakistan), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Panama_C), "PAB",
    		mContext.getResources().getString(R.string.Panama), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Papua_C), "PGK",
    		mContext.getResources().getString(R.string.Papua), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Paraguay_C), "PYG" ,
    		mContext.getResources().getString(R.string.Paraguay), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Peru_C), "PEN",
    		mContext.getResources().getString(R.string.Peru), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Philippines_C), "PHP" ,
    		mContext.getResources().getString(R.string.Philippines), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Poland_C), "PLN",
    		mContext.getResources().getString(R.string.Poland), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Qatar_C), "QAR",
    		mContext.getResources().getString(R.string.Qatar), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Romania_C), "RON" ,
    		mContext.getResources().getString(R.string.Romania), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Russia_C), "RUB",
    		mContext.getResources().getString(R.string.Russia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Rwanda_C), "RWF" ,
    		mContext.getResources().getString(R.string.Rwanda), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.San_Tome_C), "STD",
    		mContext.getResources().getString(R.string.San_Tome), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Saudi_C), "SAR",
    		mContext.getResources().getString(R.string.Saudi), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Serbia_C), "RSD" ,
    		mContext.getResources().getString(R.string.Serbia), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Seychelles_C), "SCR",
    		mContext.getResources().getString(R.string.Seychelles), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Sierra_C), "SLL" ,
    		mContext.getResources().getString(R.string.Sierra), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Singapore_C), "SGD",
    		mContext.getResources().getString(R.string.Singapore), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Solomon_C), "SBD",
    		mContext.getResources().getString(R.string.Solomon), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Somalia_C), "SOS",
    		mContext.getResources().getString(R.string.Somalia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.South_Africa_C), "ZAR",
    		mContext.getResources().getString(R.string.South_Africa), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Sri_Lanka_C), "LKR",
    		mContext.getResources().getString(R.string.Sri_Lanka), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.St_Helena_C), "SHP" ,
    		mContext.getResources().getString(R.string.St_Helena), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Sudan_C), "SDG",
    		mContext.getResources().getString(R.string.Sudan), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Suriname_C), "SRD" ,
    		mContext.getResources().getString(R.string.Suriname), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Swaziland_C), "SZL",
    		mContext.getResources().getString(R.string.Swaziland), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Sweden_C), "SEK" ,
    		mContext.getResources().getString(R.string.Sweden), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Switzerland_C), "CHF",
    		mContext.getResources().getString(R.string.Switzerland), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Syria_C), "SYP",
    		mContext.getResources().getString(R.string.Syria), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Taiwan_C), "TWD" ,
    		mContext.getResources().getString(R.string.Taiwan), 0, 1);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Tajikistan_C), "TJS",
    		mContext.getResources().getString(R.string.Tajikistan), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Tanzania_C), "TZS" ,
    		mContext.getResources().getString(R.string.Tanzania), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Thailand_C), "THB",
    		mContext.getResources().getString(R.string.Thailand), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Tobago_C), "TTD" ,
    		mContext.getResources().getString(R.string.Tobago), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Tunisia_C), "TND",
    		mContext.getResources().getString(R.string.Tunisia), 3, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Turkey_C), "TRY",
    		mContext.getResources().getString(R.string.Turkey), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Turkmenistan_C), "TMT",
    		mContext.getResources().getString(R.string.Turkmenistan), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Uganda_C), "UGX" ,
    		mContext.getResources().getString(R.string.Uganda), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Ukraine_C), "UAH",
    		mContext.getResources().getString(R.string.Ukraine), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Arab_Emirates_C), "AED",
    		mContext.getResources().getString(R.string.Arab_Emirates), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.UK_C), "GBP" ,
    		mContext.getResources().getString(R.string.UK), 2, 1);
    // USD is the other code that starts with counter 2.
    addToAllCurrencies(db, mContext.getResources().getString(R.string.USA_C), "USD",
    		mContext.getResources().getString(R.string.USA), 2, 2);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Uruguay_C), "UYU",
    		mContext.getResources().getString(R.string.Uruguay), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Uzbekistan_C), "UZS" ,
    		mContext.getResources().getString(R.string.Uzbekistan), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Vanuatu_C), "VUV" ,
    		mContext.getResources().getString(R.string.Vanuatu), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Venezuela_C), "VEB",
    		mContext.getResources().getString(R.string.Venezuela), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Vietnam_C), "VND",
    		mContext.getResources().getString(R.string.Vietnam), 0, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Samoa_C), "WST",
    		mContext.getResources().getString(R.string.Samoa), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Yemen_C), "YER" ,
    		mContext.getResources().getString(R.string.Yemen), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Zambia_C), "ZMK",
    		mContext.getResources().getString(R.string.Zambia), 2, 0);
    addToAllCurrencies(db, mContext.getResources().getString(R.string.Zimbabwe_C), "ZWL",
    		mContext.getResources().getString(R.string.Zimbabwe), 0, 0);
    }
    
    /************************************************************************************************/
    /*********************************** CATEGORY METHODS *******************************************/
    /************************************************************************************************/
    public void addToAllCategories(SQLiteDatabase db, String cat, String subCat, int iconId, int count){

    	// Rows of an existing category reuse its position, and a new category gets the next one.
    	int pos = getCatPositionFromCatName(db, cat);

    	ContentValues cv = new ContentValues();
    	cv.put(CAT_POS, pos);
    	cv.put(CAT, cat);
    	cv.put(SUB_CAT, subCat);
    	cv.put(COUNT, count);
    	cv.put(ICON_ID, iconId);

    	db.insert(TABLE_CATS, null, cv);
    }
   
    /**
     * Returns the stored position of a category or, for a new category, the number of distinct
     * categories so far. The seeding order gives Food_Drinks 0, Transportation 1 and so on up to
     * Misc 10.
     */
    public int getCatPositionFromCatName(SQLiteDatabase db, String cat) {
    	
    	int pos = -1;
    	String querying = "SELECT " + CAT_POS + " FROM " + TABLE_CATS
    			+ " WHERE " + CAT + " = ?;" ;
		Cursor c = db.rawQuery(querying, new String[]{String.valueOf(cat)});
		if (c != null){
			if (c.moveToFirst()){
				pos = c.getInt(0);
			}
			c.close();
		}
		if (pos < 0){ // new category goes after the existing ones
			querying = "SELECT DISTINCT " + CAT + " FROM " + TABLE_CATS + ";";
	    	
			pos = 0;
			c = db.rawQuery(querying, null);
			if (c != null){
				if (c.moveToFirst()){
				do{pos++;
				}while (c.moveToNext());
				}
				c.close();
			}
		}
    	return pos;
    }
    
    /**
     * Returns true when any category has a subcategory with exactly this name.
     */
    public boolean subCatIsPresent(SQLiteDatabase db, String subCat){
		boolean isPresent = false;
		String querying = "SELECT " + SUB_CAT + " FROM " + TABLE_CATS
				+ " WHERE " + SUB_CAT + " = ?;" ;
		Cursor c = db.rawQuery(querying, new String[]{String.valueOf(subCat)});
		if (c != null){
			if (c.moveToFirst()){
				isPresent = true;
			}
			c.close();
		}
		return isPresent;
	}
    
    /**
     * Returns the icon of the category's earliest row by CAT_ID, or -1 when the category is
     * unknown.
     */
    public int getIconIDFromCatName(SQLiteDatabase db, String name){
	
		int id = -1;	
		String querying = "SELECT " + ICON_ID + " FROM " + TABLE_CATS
    			+ " WHERE " + CAT + " = ? ORDER BY " + CAT_ID + " ASC;" ;
		Cursor c = db.rawQuery(querying, new String[]{String.valueOf(name)});
		if (c != null){
			if(c.moveToFirst()){ id = c.getInt(0);
			}
			c.close();
		}
    	return id;
    }

	/**
	 * Sets the icon on the category rows and on the expenses and checklist items filed under that
	 * category, so existing entries show the new icon.
	 */
	public void changeTheIconOfCategory(SQLiteDatabase db, String category, int resId) {

		ContentValues cv = new ContentValues();
		cv.put(ICON_ID, resId);
		String whereClause = CAT + " = ?";
		String[] Args = {String.valueOf(category)};
		db.update(TABLE_CATS, cv, whereClause, Args);
		db.update(TABLE_CHECKLISTS, cv, whereClause, Args);
		db.update(TABLE_EXPENSES, cv, whereClause, Args);
	}

	/**
	 * Deletes from the category table only: a whole category by name, or one subcategory within a
	 * category. Expenses and checklist items keep the old names.
	 */
	public void removeCatOrSubCat(SQLiteDatabase db, String name, String category, boolean isCat) {
    	String whereClause;
    	if (isCat){
    		whereClause = CAT + " = ?";
    		db.delete(TABLE_CATS, whereClause, new String[]{String.valueOf(name)});
    	}else{
    		whereClause = CAT + " = ? AND " + SUB_CAT + " = ? ";
    		String[] Args = {category, name};
    		db.delete(TABLE_CATS, whereClause , Args);
    		
    	}
    	
	}

	/**
	 * Renames in the category table, the expenses and the checklist items alike, so filtering by
	 * name keeps matching. A subcategory rename is limited to the given category.
	 */
	public void changeCatOrSubCatName(SQLiteDatabase db, String prevName, String newName,
			String category, boolean isCat) {
        // Used only by the subcategory branch: the category comes first, then the old subcategory
        // name, matching the order of the placeholders.
        String[] Args = {category, prevName};
    	ContentValues cv = new ContentValues();
    	String whereClause;
    	if (isCat){ 
	    	cv.put(CAT, newName);
	    	whereClause = CAT + " = ?";
	    	String[] catArgs = {String.valueOf(prevName)};
	    	db.update(TABLE_CATS, cv, whereClause , catArgs);
			db.update(TABLE_EXPENSES, cv, whereClause , catArgs);
			db.update(TABLE_CHECKLISTS, cv, whereClause , catArgs);
    	}else{
	    	cv.put(SUB_CAT, newName);
	    	whereClause = CAT + " = ? AND " + SUB_CAT + " = ? ";
    		db.update(TABLE_CATS, cv, whereClause , Args);
			db.update(TABLE_EXPENSES, cv, whereClause , Args);
			db.update(TABLE_CHECKLISTS, cv, whereClause , Args);
    	}
	}
    

    /**
     * Returns the distinct categories in list order, sorted by their CAT_POS values.
     */
    public ArrayList<String> getCategoriesNames(SQLiteDatabase db){

    	ArrayList<String> catNames = new ArrayList<String>();
    	catNames.clear();
    	String orderCount = "";

    	String querying = "SELECT DISTINCT " + CAT
    			+ " FROM "+ TABLE_CATS
    			+ " ORDER BY " + orderCount + CAT_POS +" ASC;" ;

		Cursor c = db.rawQuery(querying, null);
		if (c != null){
			if (c.moveToFirst()){
				do{catNames.add(c.getString(0));   		
				}while (c.moveToNext());
			}
			c.close();
		}
    	
    	return catNames;
    }

   /**
    * Returns the subcategories of one category in insertion order, or of every category when the
    * name is None.
    */
   public ArrayList<String> getSubCategoriesFromName(SQLiteDatabase db, String category){

    	ArrayList<String> subCatNames = new ArrayList<String>();
    	subCatNames.clear();
    	
    	String whereClause = "";
    	String orderCount = "";
    	String[] Args = null;
    	
    	if (!category.equals("None")){
    		whereClause = " WHERE " + CAT + " = ?";
    		Args = new String[]{category};

    	}
    	String querying = "SELECT DISTINCT " + SUB_CAT +
    			" FROM " + TABLE_CATS + whereClause
    			+ " ORDER BY " + orderCount + CAT_ID + " ASC;";
    	Cursor c = db.rawQuery(querying, Args);
		if (c != null){
			if (c.moveToFirst()){
				do{ 
					String subCat = c.getString(0);
					subCatNames.add(subCat);
				}while (c.moveToNext());
			}
			c.close();
		}
    	
    	return subCatNames;
    }

	/**
	 * Returns the category of the first row holding this subcategory, or None when subCat is None
	 * or not found.
	 */
	public String getCategoryFromSubCatName(SQLiteDatabase db, String subCat){
		String catName = "None";
    	if (!subCat.equals("None")){
    		
			String querying = "SELECT  " +CAT +" FROM " + TABLE_CATS 
					+ " WHERE " + SUB_CAT + " = ?;" ;
			Cursor c = db.rawQuery(querying, new String[]{subCat});
			if (c != null){
				if(c.moveToFirst()){ catName = c.getString(0); }
				c.close();
			}
    	}
		return catName;
	}

    /**
     * Seeds eleven categories with their subcategories, all with counter 0 and one icon per
     * category; their positions follow this call order.
     */
    private void fillAllCategories(SQLiteDatabase db){

        addToAllCategories(db, mContext.getResources().getString(R.string.Food_Drinks),mContext.getResources().getString(R.string.Breakfast),
        		R.drawable.cat_meal_fork, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Food_Drinks),mContext.getResources().getString(R.string.Lunch),
        		R.drawable.cat_meal_fork, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Food_Drinks),mContext.getResources().getString(R.string.Dinner),
        		R.drawable.cat_meal_fork, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Food_Drinks),mContext.getResources().getString(R.string.Brunch),
        		R.drawable.cat_meal_fork, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Food_Drinks),mContext.getResources().getString(R.string.Snack),
        		R.drawable.cat_meal_fork, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Food_Drinks),mContext.getResources().getString(R.string.Drink),
        		R.drawable.cat_meal_fork, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Food_Drinks),mContext.getResources().getString(R.string.Coffee),
        		R.drawable.cat_meal_fork, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Food_Drinks),mContext.getResources().getString(R.string.Tea),
        		R.drawable.cat_meal_fork, 0);

        // Transportation gets position 1, as the second category seeded.
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Airplane), 
        		R.drawable.cat_moving_fueltank, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Taxi),
        		R.drawable.cat_moving_fueltank, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Bus),
        		R.drawable.cat_moving_fueltank, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Subway),
        		R.drawable.cat_moving_fueltank, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Boat),
        		R.drawable.cat_moving_fueltank, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Car_Rent),
        		R.drawable.cat_moving_fueltank, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Gas),
        		R.drawable.cat_moving_fueltank, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Parking),
        		R.drawable.cat_moving_fueltank, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Mileage),
        		R.drawable.cat_moving_fueltank, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Toll),
        		R.drawable.cat_moving_fueltank, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Insurance),
        		R.drawable.cat_moving_fueltank, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Car_Ticket),
        		R.drawable.cat_moving_fueltank, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Transportation),mContext.getResources().getString(R.string.Maintenance),
        		R.drawable.cat_moving_fueltank, 0);
        
        // Housing, position 2.
        addToAllCategories(db, mContext.getResources().getString(R.string.Housing),mContext.getResources().getString(R.string.Hotel),
        		R.drawable.cat_living_home, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Housing),mContext.getResources().getString(R.string.Rent),
        		R.drawable.cat_living_home, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Housing),mContext.getResources().getString(R.string.Hostel),
        		R.drawable.cat_living_home, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Housing),mContext.getResources().getString(R.string.Camping),
        		R.drawable.cat_living_home, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Housing),mContext.getResources().getString(R.string.Extras),
        		R.drawable.cat_living_home, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Housing),mContext.getResources().getString(R.string.Manag_Fees),
        		R.drawable.cat_living_home, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Housing),mContext.getResources().getString(R.string.Appliances),
        		R.drawable.cat_living_home, 0); 


        // Work, position 3.
        addToAllCategories(db, mContext.getResources().getString(R.string.Work),mContext.getResources().getString(R.string.Salary),
        		R.drawable.cat_work_factory, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Work),mContext.getResources().getString(R.string.Bonus),
        		R.drawable.cat_work_factory, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Work),mContext.getResources().getString(R.string.Reg_Fee),
        		R.drawable.cat_work_factory, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Work),mContext.getResources().getString(R.string.Products),
        		R.drawable.cat_work_factory, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Work),mContext.getResources().getString(R.string.Visa),
        		R.drawable.cat_work_factory, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Work),mContext.getResources().getString(R.string.Bribe),
        		R.drawable.cat_work_factory, 0);
        
        
        // Shopping_list, position 4.
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Rice),
        		R.drawable.cat_shop_ingredients, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Pasta),
        		R.drawable.cat_shop_ingredients, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Milk),
        		R.drawable.cat_shop_ingredients, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Egg),
        		R.drawable.cat_shop_ingredients, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Cheese),
        		R.drawable.cat_shop_ingredients, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Cereal),
        		R.drawable.cat_shop_ingredients, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Bread),
        		R.drawable.cat_shop_ingredients, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Meat),
        		R.drawable.cat_shop_ingredients, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Fish),
        		R.drawable.cat_shop_ingredients, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Vegetables),
        		R.drawable.cat_shop_ingredients, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Fruit),
        		R.drawable.cat_shop_ingredients, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Oil),
        		R.drawable.cat_shop_ingredients, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Flour),
        		R.drawable.cat_shop_ingredients, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Soap),
        		R.drawable.cat_shop_ingredients, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Detergent),
        		R.drawable.cat_shop_ingredients, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Bleach),
        		R.drawable.cat_shop_ingredients, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Shopping_list),mContext.getResources().getString(R.string.Shampoo),
        		R.drawable.cat_shop_ingredients, 0);
        
        // Living, position 5.
        addToAllCategories(db, mContext.getResources().getString(R.string.Living),mContext.getResources().getString(R.string.Super_Fee),
        		R.drawable.cat_shop_cart, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Living),mContext.getResources().getString(R.string.Consumables),
        		R.drawable.cat_shop_cart, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Living),mContext.getResources().getString(R.string.Personal),
        		R.drawable.cat_shop_cart, 0);

        // Health, position 6.
        addToAllCategories(db, mContext.getResources().getString(R.string.Health),mContext.getResources().getString(R.string.Drugs),
        		R.drawable.cat_health_health, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Health),mContext.getResources().getString(R.string.Health_Insu),
        		R.drawable.cat_health_health, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Health),mContext.getResources().getString(R.string.Medic_Fee),
        		R.drawable.cat_health_health, 0);

        // Communication, position 7.
        addToAllCategories(db, mContext.getResources().getString(R.string.Communication),mContext.getResources().getString(R.string.Phone),
        		R.drawable.cat_comm_phone, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Communication),mContext.getResources().getString(R.string.Internet),
        		R.drawable.cat_comm_phone, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Communication),mContext.getResources().getString(R.string.Fax),
        		R.drawable.cat_comm_phone, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Communication),mContext.getResources().getString(R.string.Advertising),
        		R.drawable.cat_comm_phone, 0); 


        // Leisure, position 8.
        addToAllCategories(db, mContext.getResources().getString(R.string.Leisure),mContext.getResources().getString(R.string.Ticket), 
        		R.drawable.cat_leisure_pad, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Leisure),mContext.getResources().getString(R.string.Entertainment),
        		R.drawable.cat_leisure_pad, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Leisure),mContext.getResources().getString(R.string.Shopping),
        		R.drawable.cat_leisure_pad, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Leisure),mContext.getResources().getString(R.string.Private),
        		R.drawable.cat_leisure_pad, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Leisure),mContext.getResources().getString(R.string.Sightseeing),
        		R.drawable.cat_leisure_pad, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Leisure),mContext.getResources().getString(R.string.Party),
        		R.drawable.cat_leisure_pad, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Leisure),mContext.getResources().getString(R.string.Exhibition), 
        		R.drawable.cat_leisure_pad, 0);

        // Currency_Exchange, position 9.
        addToAllCategories(db, mContext.getResources().getString(R.string.Currency_Exchange),mContext.getResources().getString(R.string.Euro_Dollar),
        		R.drawable.cat_money_euro_dollar, 0); 
        addToAllCategories(db, mContext.getResources().getString(R.string.Currency_Exchange),mContext.getResources().getString(R.string.Dollar_Euro),
        		R.drawable.cat_money_euro_dollar, 0);

        // Misc, position 10, the last category seeded.
        addToAllCategories(db, mContext.getResources().getString(R.string.Misc),mContext.getResources().getString(R.string.Tax),
        		R.drawable.cat_office_mark, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Misc),mContext.getResources().getString(R.string.Tip),
        		R.drawable.cat_office_mark, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Misc),mContext.getResources().getString(R.string.Robbed),
        		R.drawable.cat_office_mark, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Misc),mContext.getResources().getString(R.string.Gift),
        		R.drawable.cat_office_mark, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Misc),mContext.getResources().getString(R.string.Lost),
        		R.drawable.cat_office_mark, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Misc),mContext.getResources().getString(R.string.Loan), 
        		R.drawable.cat_office_mark, 0);
        addToAllCategories(db, mContext.getResources().getString(R.string.Misc),mContext.getResources().getString(R.string.Charity), 
        		R.drawable.cat_office_mark, 0);

}
    

}
