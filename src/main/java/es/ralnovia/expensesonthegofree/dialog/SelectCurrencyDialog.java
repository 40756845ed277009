/*
 * Shows every currency stored in the database except those whose mSymbol matches an entry of the
 * exclude list, and returns the one the user taps through ReadyListener before closing. The
 * filtering happens once in onCreate, and the filtered list is both handed to CurrencyAdapter and
 * used to look up the tapped position.
 */
package es.ralnovia.expensesonthegofree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import es.ralnovia.expensesonthegofree.R;
import es.ralnovia.expensesonthegofree.adapter.CurrencyAdapter;
import es.ralnovia.expensesonthegofree.info.CurrencyInfo;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

import java.util.ArrayList;

public class SelectCurrencyDialog extends Dialog {

	private ArrayList<CurrencyInfo> mListOfCurrencies = new ArrayList<CurrencyInfo>();
	private ArrayList<CurrencyInfo> mExcludeList = new ArrayList<CurrencyInfo>();
	private ListView mListView;
	private CurrencyAdapter mCurrencyAdapter;
	private Context mParentContext;

	/** This is the primary object from which we get the values the user enters.
	 * 
	 */
	private ReadyListener mReadyListener;

	public interface ReadyListener
	{
		/**
		 * <b>Receives</b> the CurrencyInfo object the user chose from the list.
		 */
		public void ready(CurrencyInfo chosenCur);

	}

	/** Constructor
	 * @param context
	 * @param readyListener - ReadyListener object.
	 * @param excludeList - ArrayList of CurrencyInfo objects to be excluded from list.
	 */
	public SelectCurrencyDialog(Context context, ReadyListener readyListener, ArrayList<CurrencyInfo> excludeList)
	{
		super(context);
		mReadyListener = readyListener;
		mParentContext = context;
		// Only read for its symbols; it must not be null, since onCreate calls size on it.
		mExcludeList = excludeList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_selectcurrency);
		setTitle(R.string.Choose_Currency);

		mListView = (ListView) findViewById(R.id.listViewCurrencyChangeDialog);

		ExpDataBase myDb = new ExpDataBase(mParentContext);
		SQLiteDatabase myDataBase = myDb.getReadableDatabase();

		mListOfCurrencies.clear();
		mListOfCurrencies = myDb.getAllCurrencies(myDataBase);
		myDataBase.close();

		int size1 = mListOfCurrencies.size();
		int size2 = mExcludeList.size();
		// Walking from the end lets remove(i) run without shifting entries not yet visited.
		for(int i = size1 - 1; i >= 0; i--) {
			String temp1 = mListOfCurrencies.get(i).mSymbol;
			for(int j = 0; j < size2; j++) {
				String temp2 = mExcludeList.get(j).mSymbol;
				if(temp1.equals(temp2)) {
					mListOfCurrencies.remove(i);
					// Stopping after a removal keeps a duplicate symbol in the exclude list from
					// removing a second entry at the same index.
					j = size2; // ie. break
				}
			}

		}

		mCurrencyAdapter = new CurrencyAdapter(mParentContext , mListOfCurrencies);
		mListView.setAdapter(mCurrencyAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes the filtered list: with EUR, USD and GBP stored and USD
				// excluded, position 1 returns GBP.
				mReadyListener.ready(mListOfCurrencies.get(position));
				dismiss();
				return;
			}
		});
	}
}
