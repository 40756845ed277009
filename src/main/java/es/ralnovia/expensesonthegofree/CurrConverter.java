/*
 * Runs a currency converter screen: an editable amount in a top currency, and a list of other
 * stored currencies converted from the same amount. All conversions go through mRefCurrencyValue,
 * the amount in the reference currency from the global settings. Editing the top field recomputes
 * that value and passes it to the list adapter. Tapping a row swaps it with the top currency, and
 * a long press removes it from the list after confirmation. Adding a currency whose rate is not
 * stored starts a web fetch and checks the database again after three seconds.
 */
package es.ralnovia.expensesonthegofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tappx.ads.exchange.TAPPXAdView;
import com.tappx.ads.exchange.TAPPXInterstitialAd;
import com.tappx.ads.exchange.Utils;

import es.ralnovia.expensesonthegofree.adapter.CurrConverterAdapter;
import es.ralnovia.expensesonthegofree.dialog.SelectCurrencyDialog;
import es.ralnovia.expensesonthegofree.info.CurrencyInfo;
import es.ralnovia.expensesonthegofree.info.GlobalSettingsInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;
import es.ralnovia.expensesonthegofree.util.ExpGetCurrencyRate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CurrConverter extends Activity {

	private EditText mEditTextTopValue;
	private TextView mTextViewTopName;
	private TextView mTextViewTopSymbol;
	private TextView mTextViewTopCountry;
	
	private TAPPXAdView mAdBanner;
	private TAPPXInterstitialAd mAdInterstitial;
	
	private ListView mListViewCurrencies;
	private CurrConverterAdapter mListAdapter;
	private LinearLayout mLayoutHint;
	
	/**
	 * Loaded in onCreate before getListInfo, which reads mRefCurrency from it to look up every
	 * rate.
	 */
	private GlobalSettingsInfo mGlobalSettings;
	
	private CurrencyInfo mTopCurrency;
	private String mTopCurrencySymbol;
	/**
	 * Symbol of the most recently added currency whose rate is being fetched; check4CurrencyUpdate
	 * looks up only this one.
	 */
	private String mCheckingCurrency="None";
	
	private ArrayList<CurrencyInfo> mDisplayCurrencyList = new ArrayList<CurrencyInfo>();
	
	/**
	 * Amount in the reference currency. Each currency's figure is this times its mRefLocalRate, so
	 * the top field and every row stay consistent.
	 */
	private float mRefCurrencyValue=1;
	
    private Handler mHandlerTime = new Handler();
    private boolean mWaitForUpdate=false;
    private boolean mIsLongPressed=false;
    
    /**
     * Counts resumes with a network connection between interstitials; it is kept in the activity's
     * preferences across pauses.
     */
    private int mInterstitialCounter=0;
    private final int mMaxInterstitialCounter=3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_currency_converter);
		
		ExpDataBase dbHelper = new ExpDataBase(this);
    	SQLiteDatabase db = dbHelper.getReadableDatabase();	
    	mGlobalSettings = dbHelper.getGlobalSettings(db);
    	db.close();
    	mTopCurrencySymbol=mGlobalSettings.mRefCurrency;
		getLayoutIDs();
		// Sets mTopCurrency, which updateTopView reads, and builds the list before the adapter
		// wraps it.
		getListInfo();
		setTheListAdapter();
		
		updateTopView();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Get the shared preferences
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
        int hintVisibility = settings.getInt("CurrConverterViewHint", View.VISIBLE);
        // With the stored counter at 0, 1 or 2, resuming only increments it and onPause saves 1, 2
        // or 3. On the next resume 3 >= 3, so the counter goes back to 0 and an interstitial
        // loads, once every fourth resume while online.
        mInterstitialCounter = settings.getInt("CurrConverterInterstitialCounter", 0);

        // The stored value goes straight to setVisibility; onClickRemoveHint saves View.GONE.
        mLayoutHint.setVisibility(hintVisibility);
		
		if(ExpConst.isNetworkAvailable(this)){
			if( (mInterstitialCounter++) >= mMaxInterstitialCounter){
				mInterstitialCounter=0;
				Toast.makeText(this, R.string.loading_ad, Toast.LENGTH_SHORT).show();
				mAdInterstitial = Utils.InterstitialConfigureAndShow(this, "/000000000/AD-UNIT-ID");
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if (mAdBanner != null) {
			mAdBanner.destroy();
        }
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Get the shared preferences
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	// Saves the value onResume incremented, so the count carries over to the next visit.
    	SharedPreferences.Editor editor = settings.edit();
        // Save the interstitial counter settings
        editor.putInt("CurrConverterInterstitialCounter", mInterstitialCounter);
        // Commit the preferences changes
        editor.commit();
    }
	
	private void getLayoutIDs(){
		mListViewCurrencies = (ListView)findViewById(R.id.listViewCurrencyConverterList);
		mTextViewTopName=(TextView)findViewById(R.id.textViewConverterTopName);
		mTextViewTopSymbol=(TextView)findViewById(R.id.textViewConverterTopSymbol);
		mTextViewTopCountry=(TextView)findViewById(R.id.textViewConverterTopCountry);
		mEditTextTopValue = (EditText)findViewById(R.id.editTextConverterTopValue);
		mLayoutHint = (LinearLayout)findViewById(R.id.layoutShowHintCurrConverter);
		
		// The banner is set up only when a network is available at creation; otherwise mAdBanner
		// stays null and onDestroy skips it.
		if(ExpConst.isNetworkAvailable(this)){
			mAdBanner = Utils.BannerConfigureAndShowInRelativeLayoutAtBottom(this, R.id.advertisementCurrConverter,mAdBanner,"/000000000/AD-UNIT-ID");
		}
	}
	
	private void getListInfo(){
		mDisplayCurrencyList.clear();
		
    	ExpDataBase dbHelper = new ExpDataBase(this);
    	SQLiteDatabase db = dbHelper.getReadableDatabase();	
    	// The returned list replaces the one cleared above. Each entry gets its rate to the
    	// reference currency below.
    	mDisplayCurrencyList=dbHelper.getImportantCurrencyInfos(db);
    	
    	int aux=-1,size = mDisplayCurrencyList.size();
		for (int i = 0; i < size; i++) {
			CurrencyInfo temp = mDisplayCurrencyList.get(i);
			temp.mRefLocalRate = dbHelper.getCurrencyRate(db, temp.mSymbol, mGlobalSettings.mRefCurrency);

			mDisplayCurrencyList.set(i, temp);
			// The entry matching the top symbol becomes mTopCurrency and is removed from the rows,
			// so it is not shown twice.
			if(temp.mSymbol.equals(mTopCurrencySymbol)){
				mTopCurrency=temp;
				aux=i;
			}
		}
		mDisplayCurrencyList.remove(aux);
		db.close();
		
		//Make sure we don't show any empty one
		for (int i = mDisplayCurrencyList.size()-1; i >= 0 ; i--) {
			CurrencyInfo temp = mDisplayCurrencyList.get(i);
			// A rate of zero or below means no usable rate is stored, so the currency is not
			// shown.
			if(temp.mRefLocalRate<=0){
				mDisplayCurrencyList.remove(i);
			}
		}
		
	}
	
	void updateTopView(){
		// For example, a reference amount of 20 and a top rate of 0.9 show 18 in the top field.
		float display = mRefCurrencyValue * mTopCurrency.mRefLocalRate;
		
		// Written with a point as the decimal separator in every locale, as Float.parseFloat
		// below reads it back.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		// Without grouping, 1234.5 is written "1234.5" rather than "1234,5" or "1,234.5", which
		// parseFloat could not read.
		nf.setGroupingUsed(false); 
		
		final int max_decimals = mTopCurrency.mDecimalPlaces; 
		nf.setMaximumFractionDigits(max_decimals); //max decimal digits
	    // With no minimum, trailing zeros are dropped: 12.50 at two decimal places shows "12.5".
	    nf.setMinimumFractionDigits(0);

		mTextViewTopName.setText(mTopCurrency.mName);
		mTextViewTopSymbol.setText(mTopCurrency.mSymbol);
		mTextViewTopCountry.setText(mTopCurrency.mCountry);
		
		mEditTextTopValue.setText(""+nf.format(display));
		// Puts the cursor after the last digit so typing continues the number.
		mEditTextTopValue.setSelection(mEditTextTopValue.getText().length());
		
		mEditTextTopValue.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
            	float value=0;
            	try{
            		// Empty or unparsable text counts as 0, which makes every row show 0.
            		value = Float.parseFloat(s.toString()); 
                	
                }catch(Exception e){
                	value = 0;
                }
            	// Converts the typed top amount back to the reference currency: 18 at a rate of
            	// 0.9 gives 20.
            	mRefCurrencyValue = value / mTopCurrency.mRefLocalRate;
            	mListAdapter.updateRefValue(mRefCurrencyValue);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}
	
	private void setTheListAdapter(){
		mListAdapter = new CurrConverterAdapter(this, mDisplayCurrencyList, mRefCurrencyValue, mGlobalSettings.mRefCurrency);
		
		mListViewCurrencies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
				// Set while a removal dialog is open, so a click from the same long press is
				// ignored.
				if(!mIsLongPressed){
					CurrencyInfo temp = mDisplayCurrencyList.get(pos);
					// Negative rates, including -100, mark currencies whose rate is still being
					// fetched or is unavailable.
					if(temp.mRefLocalRate < 0){ //Rate not available yet
						Toast.makeText(getApplicationContext(), getString(R.string.wait4it), Toast.LENGTH_SHORT).show();
					}else{	
						mDisplayCurrencyList.remove(pos);
						// The old top currency takes the tapped row's slot. With rows [USD, GBP]
						// and EUR on top, tapping GBP gives rows [USD, EUR] and GBP on top.
						// mRefCurrencyValue is unchanged, so only the top field is redisplayed.
						mDisplayCurrencyList.add(pos, mTopCurrency);
						mTopCurrency=temp;
						mTopCurrencySymbol=mTopCurrency.mSymbol;
						mListAdapter.updateCurrencyList(mDisplayCurrencyList,false);
						updateTopView();
					}
				}
			}
			
		});
		
		mListViewCurrencies.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View v,int pos, long id) {
				final AdapterView<?> parent=adapterView;
				final CurrencyInfo temp = mDisplayCurrencyList.get(pos);
				final int index = pos;
				// The reference currency stays in the list because every rate is expressed against
				// it.
				if(temp.mSymbol.equals(mGlobalSettings.mRefCurrency)){
					Toast.makeText(getApplicationContext(), R.string.Cannot_remove_Ref_Currency, Toast.LENGTH_LONG).show();
				}else{
					mIsLongPressed=true;
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
   				    vibrator.vibrate(50);
					
   				    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parent.getContext());
					alertDialogBuilder
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(getString(R.string.Do_you_want_remove)+" "+temp.mName+"?")
						.setCancelable(false)
						.setPositiveButton(R.string.Sure,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								ExpDataBase dbHelper = new ExpDataBase(parent.getContext());
								SQLiteDatabase db = dbHelper.getWritableDatabase();
								// Passes true when a currency is dropped; adding one passes false.
								dbHelper.increaseorResetCurrencyCounter(db,temp.mSymbol,true);
								db.close();

								mDisplayCurrencyList.remove(index);
								// Passes the removed position so the adapter can update the list
								// for that row.
								mListAdapter.updateItemRemovedCurrencyList(mDisplayCurrencyList,index);

								mIsLongPressed=false;
								dialog.cancel();
							}
						  })
						.setNegativeButton(R.string.Oh_wait,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								mIsLongPressed=false;
								dialog.cancel();
							}
						});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						
				}
				// Since false is returned, the list may still deliver a click for the same touch;
				// mIsLongPressed makes onItemClick ignore it.
				return false;
			}
		});
		
		mListViewCurrencies.setAdapter(mListAdapter);
	}


	public void onClickRemoveHint(View v){
		mLayoutHint.setVisibility(View.GONE);
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
        editor.putInt("CurrConverterViewHint", View.GONE);
        editor.commit();
	}
	
	public void onClickExit(View v){
		finish();
	}
	
	public void onClickAddCurrency(View v){
		
		ArrayList<CurrencyInfo> excludeCurrencyList = new ArrayList<CurrencyInfo>();
		 
		for (int i = 0; i < mDisplayCurrencyList.size(); i++) {
			excludeCurrencyList.add(mDisplayCurrencyList.get(i));
		}
		
		// Currencies already on screen, top included, are excluded so the dialog offers only new
		// ones.
		excludeCurrencyList.add(mTopCurrency);
		
		SelectCurrencyDialog currencyDialog = new SelectCurrencyDialog(this,new onSelectCurrencyListener(),excludeCurrencyList);
		currencyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currencyDialog.show();
	}
	
	private class onSelectCurrencyListener implements SelectCurrencyDialog.ReadyListener {
		@Override
        public void ready(CurrencyInfo currency) {
			ExpDataBase dbHelper = new ExpDataBase(getApplicationContext());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			// A negative result means the rate is not stored yet.
			currency.mRefLocalRate = dbHelper.getCurrencyRate(db, currency.mSymbol, mGlobalSettings.mRefCurrency);
			dbHelper.increaseorResetCurrencyCounter(db,currency.mSymbol,false); // Tell that a new currency will be checked
			db.close();
			
			if(currency.mRefLocalRate < 0){
				if(ExpConst.isNetworkAvailable(getApplicationContext())){
					//Need to get the rates from the web
					ExpGetCurrencyRate getRate = new ExpGetCurrencyRate();
					getRate.setContext(getBaseContext());
					getRate.execute(mGlobalSettings.mRefCurrency,currency.mSymbol);
					// Only one symbol is tracked. Adding a second currency before the check runs
					// replaces the first, and the first keeps its negative rate.
					mCheckingCurrency = currency.mSymbol;
					
					// Cancels any pending check so only one is queued at a time.
					mHandlerTime.removeCallbacks(check4CurrencyUpdate);
					mWaitForUpdate=true;
					check4CurrencyUpdate.run();
				}else{
					// The currency is still shown, but clicks on it show the wait message until it
					// has a rate.
					currency.mRefLocalRate=-100; // We will update it later
				}
			}
			
			//Show the currency now; its rate is updated later on if it is still being retrieved
			mDisplayCurrencyList.add(0,currency);
			
			mListAdapter.updateCurrencyList(mDisplayCurrencyList,true);
        }
    }
    
    private Runnable check4CurrencyUpdate= new Runnable(){
    	// Delay before the database is read again for the fetched rate.
    	int waitTimeMillis=3000; //3 seconds
    	
    	@Override
        public void run() { 
    		// run() is first called with mWaitForUpdate true. It clears the flag and reschedules
    		// itself, so the database is read once, three seconds after the fetch starts.
    		if(!mWaitForUpdate){ //Update Data Available
    			ExpDataBase dbHelper = new ExpDataBase(getApplicationContext());
    			SQLiteDatabase db = dbHelper.getReadableDatabase();
    			float rate=dbHelper.getCurrencyRate(db, mCheckingCurrency, mGlobalSettings.mRefCurrency);
    			db.close();
    			// Any missing rate becomes -100, so the row keeps counting as not yet available.
    			if(rate<0){rate=-100;} //Don't care what happened, something is wrong. But still we don't know if we'll have it later.
    			
    			int size = mDisplayCurrencyList.size();
    			for (int i = 0; i < size; i++) {
    				CurrencyInfo temp = mDisplayCurrencyList.get(i);
    				// Symbols are unique in the list, so the loop stops at the first match.
    				if(temp.mSymbol.equals(mCheckingCurrency)){
    					temp.mRefLocalRate = rate;
    					mDisplayCurrencyList.set(i, temp);
    					break;
    				}
    			}
    			//Update the list:
      			mListAdapter.updateCurrencyList(mDisplayCurrencyList, false);
    		}else{ //Keep Trying
    			mWaitForUpdate=false;
    			mHandlerTime.postDelayed(check4CurrencyUpdate, waitTimeMillis);
    		}	
        }
    };
	
}
