/*
 * Shows currencies in a spinner. The closed spinner shows only the chosen currency's symbol, while
 * the open drop-down lists symbol, name and country for each item. Both views read the list passed
 * to the ArrayAdapter.
 */
package es.ralnovia.expensesonthegofree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.ralnovia.expensesonthegofree.R;
import es.ralnovia.expensesonthegofree.info.CurrencyInfo;

import java.util.List;

public class SpinnerCurrencyAdapter extends ArrayAdapter<CurrencyInfo>
{
	private List<CurrencyInfo> mListCurrency;
	private Context mContext;
	
	public SpinnerCurrencyAdapter(Context context, int textViewResourceId, List<CurrencyInfo> objects)
	{
		super(context, textViewResourceId, objects);
		mContext = context;
		// Holds the same list object given to the superclass, so both views index the items the
		// adapter counts.
		mListCurrency = objects;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup viewGroup)
	{
		CurrencyInfo entry = mListCurrency.get(position);
		
		if (convertView == null)
		{
			LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflating against the parent without attaching lets the row take layout params from
			// the drop-down; the list attaches the row itself.
			convertView = mInflater.inflate(R.layout.row_currency, viewGroup, false);
		}
		
		TextView rowTextViewSymbol  = (TextView) convertView.findViewById(R.id.textViewCurrencySymbolPick);
		TextView rowTextViewName    = (TextView) convertView.findViewById(R.id.textViewCurrencyNamePick);
		TextView rowTextViewCountry = (TextView) convertView.findViewById(R.id.textViewCurrencyCountryPick);
		
		rowTextViewSymbol.setText(entry.mSymbol);
		rowTextViewName.setText(entry.mName);
		rowTextViewCountry.setText(entry.mCountry);		
		
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		CurrencyInfo entry = mListCurrency.get(position);
		
		if (convertView == null)
		{
			LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// The closed spinner uses a one-text layout, filled with the symbol alone.
			convertView = mInflater.inflate(R.layout.row_textview, viewGroup, false);
		}
		
		TextView rowTextViewSymbol  = (TextView) convertView.findViewById(R.id.textViewFirstAndOnly);
		rowTextViewSymbol.setText(entry.mSymbol);
		
		return convertView;
	}


}
