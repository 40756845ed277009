/*
 * Splits a trip's total spending equally among its people and lists how much each one receives or
 * owes. onCreate reads the trip ID and name from the intent, getInfofromDB loads people, totals
 * and currency details from the database, and updateListView hands the results to the list
 * adapter; that order matters because the adapter receives the average and the list when it is
 * created. Ads are requested only when a network is available.
 */
package es.ralnovia.expensesonthegofree;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.tappx.ads.exchange.TAPPXAdView;
import com.tappx.ads.exchange.TAPPXInterstitialAd;
import com.tappx.ads.exchange.Utils;

import es.ralnovia.expensesonthegofree.adapter.SplitExpensesAdapter;
import es.ralnovia.expensesonthegofree.info.GlobalSettingsInfo;
import es.ralnovia.expensesonthegofree.info.PeopleInfo;
import es.ralnovia.expensesonthegofree.info.SplitExpensesInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

import java.util.ArrayList;

public class SplitExpenses extends Activity {

	//GUI params

	private ListView mListView;
	private SplitExpensesAdapter mSplitExpensesAdapter;
	private ArrayList<SplitExpensesInfo> mListOfPeopleExpenses=new ArrayList<SplitExpensesInfo>();
	private ArrayList<PeopleInfo> mListOfPeopleInfo=new ArrayList<PeopleInfo>();

	//Ad Params
	private TAPPXAdView mAdBanner;
	private TAPPXInterstitialAd mAdInterstitial;
	
	private String mLocalCurr;
	private GlobalSettingsInfo mGlobalSettings;

	//For Currency conversion display
	private int mRefCurrencyDecimalPlaces=2;
	private int mLocalCurrencyDecimalPlaces=2;
	/**
	 * Stays 0 unless the trip has a single currency of the kind counted in getInfofromDB and a
	 * usable rate for it is found.
	 */
	private float mRefLocalRate=0;

	//split Params
	private long mTrip_id;
	private String mTripName;
	private float mTripSpent;
	private float mTripaverage;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.layout_splitexpenses);

		//Get trip ID
		Bundle extras = getIntent().getExtras();
		mTrip_id=extras.getLong("splitExpensesTripID");
		mTripName= extras.getString("splitExpensesTripName");
		// Must run before updateListView, since the adapter is built from mTripaverage and
		// mListOfPeopleExpenses.
		getInfofromDB();

		this.mListView=(ListView) findViewById(R.id.listViewSplitExpenses);
		updateListView();

		if(ExpConst.isNetworkAvailable(SplitExpenses.this)){
			this.mAdBanner=Utils.BannerConfigureAndShowInRelativeLayoutAtBottom(this, R.id.advertisementSplit, mAdBanner, "YOUR_TAPPX_AD_UNIT_ID");
			Toast.makeText(SplitExpenses.this, R.string.loading_ad, Toast.LENGTH_SHORT).show();
			this.mAdInterstitial=Utils.InterstitialConfigureAndShow(this, "YOUR_TAPPX_AD_UNIT_ID");

		}
	}

	@Override
	protected void onDestroy() {
		// The banner exists only if a network was available in onCreate, hence the null check.
		if(this.mAdBanner!=null){
			this.mAdBanner.destroy();
		}
		super.onDestroy();
	}

	private void updateListView(){
		this.mSplitExpensesAdapter=new SplitExpensesAdapter(this,mTripaverage,mListOfPeopleExpenses);
		this.mListView.setAdapter(this.mSplitExpensesAdapter);
	}

	public void onClickExit(View button){
		finish();
	}

	private void getInfofromDB(){
		ArrayList<String> currList=new ArrayList<String>();
		boolean ref=true;
		int nCurr=0;

		ExpDataBase dbHelper=new ExpDataBase(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		this.mGlobalSettings=dbHelper.getGlobalSettings(db);
		this.mRefCurrencyDecimalPlaces=dbHelper.getCurrencyDecimalPlaces(db, this.mGlobalSettings.mRefCurrency);
		currList=dbHelper.getCurrencyListOfTrip(db, mTrip_id);//Get List of currencies
		// ref is true, so this counts with false; only a result of exactly 1 sets a local currency
		// and rate below.
		nCurr=dbHelper.getDifferentCurrFromTrip(db, mTrip_id, !ref);
		this.mListOfPeopleInfo.clear();
		this.mListOfPeopleInfo=dbHelper.getPeopleInfoArrayList(db, mTrip_id);

		// When the count is not 1, mLocalCurr stays null, mRefLocalRate stays 0 and the local
		// decimal places stay at 2.
		if(nCurr==1){
			//get first Local
			this.mLocalCurr=currList.get(0);
			//If different from ref use this otherwise choose second.
			if(this.mLocalCurr.equals(this.mGlobalSettings.mRefCurrency)){
				if(currList.size()>1){
					this.mLocalCurr=currList.get(1);
				}
			}

			this.mRefLocalRate=dbHelper.getCurrencyRate(db, this.mLocalCurr, this.mGlobalSettings.mRefCurrency);
			// A negative rate or a rate of exactly 1 is stored as 0, and then the local decimal
			// places are not read.
			if(this.mRefLocalRate<0 || this.mRefLocalRate==1){
				this.mRefLocalRate=0;
			}else{
				this.mLocalCurrencyDecimalPlaces=dbHelper.getCurrencyDecimalPlaces(db, this.mLocalCurr);
			}

		}
		
		//get Total spent
		this.mTripSpent=dbHelper.getTripInfoFromNameorID(db, mTripName, mTrip_id).mSpent;
		// The share is the trip total divided by the number of people; with no people the float
		// division gives Infinity or NaN, but the loop below then adds no rows.
		this.mTripaverage=this.mTripSpent/this.mListOfPeopleInfo.size();//Equal divide
		this.mListOfPeopleExpenses.clear();
		
		for(int i = 0; i< this.mListOfPeopleInfo.size(); i++){
			String person=this.mListOfPeopleInfo.get(i).mName;
			float totalExpenses=dbHelper.getExpensesofPerson(db, mTrip_id, person);
			// For example, a trip total of 90 and three people give an average of 30: someone who
			// paid 50 receives 20, someone who paid 10 owes 20, and someone who paid exactly 30
			// stays clear.
			float difference=totalExpenses-this.mTripaverage;
			String state=null;
			if(difference>0){
				state=getString(R.string.receives);
			}else if(difference<0) {
				state=getString(R.string.owes);
				difference=difference*-1;
			}else{
				state=getString(R.string.stays_clear);
			}
			this.mListOfPeopleExpenses.add(new SplitExpensesInfo(person,totalExpenses,difference,state,this.mGlobalSettings.mRefCurrency,this.mRefCurrencyDecimalPlaces,this.mLocalCurr,this.mLocalCurrencyDecimalPlaces,this.mRefLocalRate));
		}
		// Closed only after the loop, because each person's total is queried from the open
		// database.
		db.close();

	}

	/**
	 * Sending the split by mail only shows the premium-only message here.
	 */
	public void onClickSendMail(View button){
		Toast.makeText(this, R.string.Only_premium, Toast.LENGTH_LONG).show();
	}

}
