/*
 * Binds a list of currencies to a list view, one row per item in list order, each row showing the
 * currency's symbol, name and country.
 */
package es.ralnovia.expensesonthegofree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.ralnovia.expensesonthegofree.R;
import es.ralnovia.expensesonthegofree.info.CurrencyInfo;

import java.util.List;

public class CurrencyAdapter extends BaseAdapter
{
	private List<CurrencyInfo> mListCurrency;
	private Context mContext;
	
	/**
	 * Keeps the given list itself rather than a copy, so getCount and getView follow later changes
	 * made to it.
	 */
	public CurrencyAdapter(Context context, List<CurrencyInfo> selectionList)
	{
		mContext = context;
		mListCurrency = selectionList;
	}
	
	@Override
	public int getCount()
	{
		return mListCurrency.size();
	}

	@Override
	public CurrencyInfo getItem(int position)
	{
		return mListCurrency.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable if items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		CurrencyInfo entry = mListCurrency.get(position);
		
		// A recycled row is refilled as it is; only when none is handed in is the row layout
		// inflated.
		if (convertView == null)
		{
			LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = mInflater.inflate(R.layout.row_currency, null);
		}
		
		TextView rowTextViewSymbol  = (TextView) convertView.findViewById(R.id.textViewCurrencySymbolPick);
		TextView rowTextViewName    = (TextView) convertView.findViewById(R.id.textViewCurrencyNamePick);
		TextView rowTextViewCountry = (TextView) convertView.findViewById(R.id.textViewCurrencyCountryPick);
		
		rowTextViewSymbol.setText(entry.mSymbol);
		rowTextViewName.setText(entry.mName);
		rowTextViewCountry.setText(entry.mCountry);
		
		return convertView;
	}

}
