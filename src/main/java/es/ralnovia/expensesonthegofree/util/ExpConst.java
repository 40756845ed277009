/*
 * Shared integer and string codes for the app (separators, time-format patterns, request codes,
 * tab indices, trip states, sort and grouping choices) and static helpers for storage state,
 * connectivity, email checks, intent lookup and case-insensitive list search. The currency refresh
 * ties the parts together: it checks connectivity, reads the important currencies from
 * ExpDataBase, puts the reference currency first in an array and hands that array to an
 * ExpGetCurrencyRate task. That task reads getRateHost for each of its lookups.
 */
package es.ralnovia.expensesonthegofree.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

public class ExpConst {
	public static final String SEP = ",";
	public static final String EMPTY_STRING = "None";
	
	public static final int HEEEELP = 1;
	
	/**
	 * The first pattern gives 12-hour time with an am/pm marker; the second gives 24-hour time.
	 */
	public static final String AMPM_STRING = "h:mmaa";
	public static final String H24_STRING = "kk:mm";
	
	public static final int HOUR_24H = 0;	
	public static final int HOUR_AMPM = 1;
	
//	fragment requests
	public static final int FRAGMET_REQUEST_STARTTIME = 0;
	public static final int FRAGMET_REQUEST_ENDTIME = 1;
	public static final int FRAGMET_REQUEST_DISPLAYTIME = 2;
	public static final int FRAGMET_REQUEST_CLEARTIME = 3;
	public static final int FRAGMET_REQUEST_GOTOSTARTTIME = 4;
	public static final int FRAGMET_REQUEST_GOTOENDTIME = 5;
	
	public static final int SETTINGS = 0;
	
	/**
	 * These add-expense codes are five distinct values, 0 to 4, so a switch on them can tell every
	 * way of adding apart.
	 */
	public static final int ADDEXPENSENOTHING = 0;
	public static final int ADDEXPENSEMICRO = 1;
	public static final int ADDEXPENSEPHOTO = 2;
	public static final int ADDEXPENSEEXP = 3;
	public static final int ADDEXPENSELIST = 4;
	
	public static final String ADDEXPENSEEXPACTION =
		"es.ralnovia.expensesonthego.addexpense";
	
	public static final String ADDEXPENSEPHOTOACTION =
		"es.ralnovia.expensesonthego.addphotoexpense";
	
	public static final String ADDEXPENSEMICROACTION =
		"es.ralnovia.expensesonthego.addmicroexpense";
	
	public static final String ADDEXPENSELISTACTION =
		"es.ralnovia.expensesonthego.addlist";
	
	public static final int ABOUT = 2;
	
	public static final int ANIMATION_OPEN_TIME = 350;
	public static final int ANIMATION_CLOSE_TIME = 240;
	
	public static final int ADDTRIPTAB_NAME = 0;
	public static final int ADDTRIPTAB_TIME = 1;
	public static final int ADDTRIPTAB_CURRBUDGETS = 2;
	public static final int ADDTRIPTAB_PEOPLE = 3;
	public static final int ADDTRIPTAB_NAME_TIME = 4;
	
//	view ids for dynamically added EditTexts
	public static final int ADDTRIPEDITTEXTNAME_ID = 1239945;
	/**
	 * These ids are given to EditTexts made in code, so they must not equal any other view id used
	 * in the same hierarchy, or findViewById may return the wrong view.
	 */
	public static final int ADDTRIPEDITTEXTNAME_ID2 = 21239945;
	public static final int ADDTRIPEDITTEXTCOMMENT_ID = 123425;
	public static final int ADDTRIPEDITTEXTCOMMENT_ID2 = 2123425;  
		
	/**
	 * Trip states are four distinct values, 0 to 3, so a stored status maps to exactly one state.
	 */
	public static final int TRIP_STATUS_NONACTIVE = 0;
	public static final int TRIP_STATUS_WAITINGFORACTIVATION = 1;
	public static final int TRIP_STATUS_ACTIVE = 2;
	public static final int TRIP_STATUS_MANUALLY_ACTIVATED = 3;
	
//	request codes
	public static final int CODE_STARTTIMESTAMP = 1;
	public static final int CODE_ENDTIMESTAMP = 2;
	public static final int CODE_CHANGECURRENCY = 3;
	public static final int CODE_SETTINGS = 4;
	public static final int CODE_HELP = 5;
	public static final int CODE_QUIT = 6;
	public static final int CODE_PEOPLE =7;
	public static final int CODE_LOCATION = 8;
	public static final int CODE_REFRESHCURR = 9;
	public static final int CODE_SPLIT = 10;

//	TAPPX
	public static final String TAPPX_KEY = "YOUR_TAPPX_KEY";
	
//	order by
	public static final int ORDERBY_TIME = 0;
	public static final int ORDERBY_BALANCE = 1;
	public static final int ORDERBY_NAME = 2;
	public static final int ORDERBY_CATEGORY = 3;
	public static final int ORDERBY_QUANTITY = 4;	
	public static final int ORDERBY_CURRENCY = 5;	
	public static final int ORDERBY_ID = 6;	
	
//	group by
	public static final int GROUPBY_NOTHING = 0;
	public static final int GROUPBY_TYPE = 1;
	public static final int GROUPBY_CATEGORY = 2;
	public static final int GROUPBY_CURRENCY = 3;
	public static final int GROUPBY_PERSON = 4;
	public static final int GROUPBY_COUNTRY = 5;
	public static final int GROUPBY_CITY = 6;	
	public static final int GROUPBY_DAY = 7;	
	public static final int GROUPBY_MONTH = 8;	
	public static final int GROUPBY_YEAR = 9;	
	
//	ascending or descending
	public static final int ORDER_ASC = 0;
	public static final int ORDER_DESC = 1;
	
	  /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // Only a read-write mount counts here, so a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
	
	/**
	 * Host of the rate web service. The setting "rate_host" points the lookups at another host.
	 */
	public static String getRateHost(Context ctxt) {
		// Default shared preferences are read on every call, so a changed "rate_host" applies to
		// the next lookup without a restart.
		return PreferenceManager.getDefaultSharedPreferences(ctxt).getString("rate_host", "http://download.finance.yahoo.com");
	}

	public static boolean isNetworkAvailable(Context ctxt) {
		ConnectivityManager cm = (ConnectivityManager)
				ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which is reported as
		// unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			return info.isConnected();
		} else {
			return false;
		}
	}	
	
	
	/* Checks if external storage is available to read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Reading also works on a read-only mount, so this test is looser than the writable one.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
    
//    index of the element ignoring case, -1 if not found
    public static int getIndexInArrayList(ArrayList<String> string, String mStrg) {
    	// Returns the first case-insensitive match, so ["EUR","usd"] searched for "USD" gives 1. A
    	// null mStrg throws NullPointerException unless the list is empty.
    	int result = -1;
    	for (int i=0, c = string.size(); i<c; i++) {
    		if (mStrg.equalsIgnoreCase(string.get(i))) {
    			result = i;
    			break;
    		}
    	}	
    	return result;
	}
    
    /**
     * Validate input email address using android.util.Patterns
     */
    public static boolean isValidEmail(CharSequence target) {
    	boolean result = false;
    	// A null target returns false before the pattern matcher is ever built.
    	if (target == null) {
    		return result;
    	} else {
    		result = Patterns.EMAIL_ADDRESS.matcher(target).matches();
    	} 
    	return result;
    }   
    
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }	
    
//	 retrieve all important currencies and retrieve the relevant rate
	public static void refreshImportantCurrencies(Context ctxt, String refCurrency) {
		// Without a network nothing is done: the database is not read and no task is started.
		if (isNetworkAvailable(ctxt)){
			ArrayList<String> currenciesList = new ArrayList<String>();
//			retrieve important currencies
			ExpDataBase mExpDataBase = new ExpDataBase(ctxt);
	        SQLiteDatabase mDb = mExpDataBase.getReadableDatabase();
	        currenciesList = mExpDataBase.getImportantCurrencies(mDb);
	        // The read connection is closed before the task starts, because the task opens its own
	        // writable connection.
	        mDb.close();
	        // The array has one extra slot so the reference currency sits at index 0. For example,
	        // reference "EUR" with important ["USD","GBP"] gives ["EUR","USD","GBP"].
	        String[] currency = new String[currenciesList.size()+1];
	        currency[0] = refCurrency;
	        for (int i=0, c=currenciesList.size(); i<c; i++){
	        	currency[i+1] = currenciesList.get(i);
	        } 
	        ExpGetCurrencyRate getRate = new ExpGetCurrencyRate();
	        // The context must be set before execute, because the background work uses it for the
	        // host setting and the database.
	        getRate.setContext(ctxt);
	        getRate.execute(currency);
		}
	}  
	
}
