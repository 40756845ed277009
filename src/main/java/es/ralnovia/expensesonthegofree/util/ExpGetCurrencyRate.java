/*
 * Runs as a background task that downloads exchange rates and stores them. Element 0 of the input
 * is the reference currency, and each later element is paired with it in one HTTP request to the
 * host from ExpConst.getRateHost. The reply is parsed as a float. After every lookup has finished,
 * one writable ExpDataBase connection stores each positive rate through addCurrencyRate.
 * setContext must be called before execute.
 */
package es.ralnovia.expensesonthegofree.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ExpGetCurrencyRate extends AsyncTask<String, Void, Float>{

	private Context mParentContext;
	
	public void setContext(Context myContext){
		mParentContext = myContext;
	}
	
	@Override
	protected Float doInBackground(String... currency) {
		int i = 1;
		float result =0;
		int numberCurrencies = currency.length;
		float[] currencyRate = new float[numberCurrencies];
		currencyRate[0] = 1; 
		for (i=1; i<numberCurrencies; i++){
			// Starting at 1 means a currency equal to the reference is not fetched, yet it still
			// passes the positive check and is stored with rate 1.
			currencyRate[i] = 1;
			if (!(currency[0].equals(currency[i]))){
				try {
					// With reference EUR and target USD, the query is "s=EURUSD=x&f=l1".
					String tmp = ExpConst.getRateHost(mParentContext) + "/d/Exp_OnTheGo.txt?s=" +
							currency[0] + currency[i] + "=x&f=l1";
				   URL updateURL = new URL(tmp);
				   URLConnection conn = updateURL.openConnection();
				   BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8);
				   String webData = "";
				   String rateNow;
				   try {
					   while((rateNow = br.readLine()) != null) {
						   // Lines are joined without separators, so a reply such as "1.08" parses
						   // as 1.08.
						   webData += rateNow;
					   }
				   } finally {
					   br.close();
				   }
				   try{
					   currencyRate[i] = Float.parseFloat(webData);
				   } catch (NumberFormatException e){
					   // A failed parse, a bad URL or an I/O error marks the slot -1. Like a zero
					   // or negative rate, that slot fails the positive check below, so no row is
					   // written for it.
					   currencyRate[i] = -1f;
				   }
				} catch (MalformedURLException e) {
					currencyRate[i]=-1;
				} catch(IOException ex) {
				   currencyRate[i] = -1;
				}
			}			
		}		
//		now add the rates in the currency table
		ExpDataBase mExpDataBase = new ExpDataBase(mParentContext);
        SQLiteDatabase mDb = mExpDataBase.getWritableDatabase();
        for (i=1; i<numberCurrencies; i++){
        	if ( currencyRate[i] > 0)
        		mExpDataBase.addCurrencyRate(mDb, currency[0], currency[i], currencyRate[i], 0);
        }
        mDb.close();        
        return result;
	}

}
