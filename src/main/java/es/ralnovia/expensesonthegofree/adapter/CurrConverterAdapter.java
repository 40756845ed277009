/*
 * Fills a list with currencies converted from one reference amount. Each row shows the currency's
 * symbol, name and country, plus one of three things chosen by the sign of its rate: the amount
 * times the rate, a progress bar, or a button to type a rate in by hand. The button opens a rate
 * dialog. Its answer either stores the rate in the database and refreshes the row, or drops the
 * currency from the list. Two flags, mAnimateFirst and mRemovedPosition, are set before a refresh
 * and cleared when a slide animation ends, so rows redrawn in between slide.
 */
package es.ralnovia.expensesonthegofree.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.ralnovia.expensesonthegofree.R;
import es.ralnovia.expensesonthegofree.dialog.AddCurrencyRateDialog;
import es.ralnovia.expensesonthegofree.info.CurrencyInfo;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

import java.text.NumberFormat;
import java.util.ArrayList;

public class CurrConverterAdapter extends BaseAdapter implements View.OnClickListener
{
	private ArrayList<CurrencyInfo> mListCurrency;
	/**
	 * Amount in the reference currency that each row multiplies by its own rate; updateRefValue
	 * changes it and redraws.
	 */
	private float mRefValue = 1f;
	private Context mContext;
	private String mRefSymbol;
	private TranslateAnimation mUptoDown, mDowntoUp;
	/**
	 * While true, every row redrawn slides down into place; set by updateCurrencyList and cleared
	 * when the slide ends.
	 */
	private boolean mAnimateFirst = false;
	/**
	 * Index of the removed row, or -1 for none; while it is 0 or more, rows at or after it slide
	 * up to fill the gap.
	 */
	private int mRemovedPosition = -1;
	
	public CurrConverterAdapter(Context context, ArrayList<CurrencyInfo> selectionList, float refValue,
					String refSymbol)
	{
		mContext = context;
		mRefValue    = refValue;
		mListCurrency = selectionList;
		mRefSymbol   = refSymbol;
		mAnimateFirst = false;
		// Starts one row height above its place (Y from -1 to 0 of its own height) and lands in
		// half a second.
		mUptoDown = new TranslateAnimation(  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 
			     0.0f,Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mUptoDown.setDuration(500);
        mUptoDown.setAnimationListener(new Animation.AnimationListener()
        				{
        					public void onAnimationStart(Animation animation)
        					{
        					}
        					public void onAnimationRepeat(Animation animation)
        					{
        					}
        					public void onAnimationEnd(Animation animation)
        					{
        						mAnimateFirst = false;
        					}
        				}
        			);
        // Mirror of mUptoDown: starts one row height below and rises into place, so rows appear to
        // move up after a removal.
        mDowntoUp = new TranslateAnimation(  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 
			     0.0f,Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mDowntoUp.setDuration(500);
        mDowntoUp.setAnimationListener(new Animation.AnimationListener()
				{
					public void onAnimationStart(Animation animation)
					{
					}
					public void onAnimationRepeat(Animation animation)
					{
					}
					public void onAnimationEnd(Animation animation)
					{
						mRemovedPosition = -1;
					}
				}
    		);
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
	
	public void updateRefValue(float refValue)
	{
		mRefValue=refValue;
		notifyDataSetChanged();
	}
	
	public void updateCurrencyList(ArrayList<CurrencyInfo> list, boolean isNew)
	{
		// With isNew true, the next redraw slides each row down; with false, the list is swapped
		// with no motion.
		mAnimateFirst = isNew;
		mListCurrency = list;
		notifyDataSetChanged();		
	}
	
	public void updateItemRemovedCurrencyList(ArrayList<CurrencyInfo> list, int removedPos)
	{
		mRemovedPosition = removedPos;
		mListCurrency = list;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		CurrencyInfo entry = mListCurrency.get(position);
		int index = position;
		
		if (convertView == null)
		{
			LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = mInflater.inflate(R.layout.row_currency_converter, null);
		}
		
		TextView rowTextViewSymbol  = (TextView) convertView.findViewById(R.id.textViewRowConverterSymbol);
		TextView rowTextViewName    = (TextView) convertView.findViewById(R.id.textViewRowConverterName);
		TextView rowTextViewCountry = (TextView) convertView.findViewById(R.id.textViewRowConverterCountry);
		TextView rowTextViewValue   = (TextView) convertView.findViewById(R.id.textViewRowConverterValue);
		ProgressBar rowProgressBar=(ProgressBar) convertView.findViewById(R.id.progressBarNoRateRow);
		Button  rowButtonInsertRate = (Button) convertView.findViewById(R.id.buttonManualRateRow);
		LinearLayout rowLayoutAll = (LinearLayout)convertView.findViewById(R.id.linearLayoutRowConverterAll);
		//If the view has to be animated (because a new currency has been added, or because a currency
		//has been removed and this position has to be animated)
		if (mAnimateFirst)
		{
			//The layout is animated
			rowLayoutAll.startAnimation(mUptoDown);
		}
		else if (mRemovedPosition>=0)
		{
			// Example: removing index 2 of five rows animates the rows now at 2, 3 and 4, leaving
			// 0 and 1 still.
			if (position>=mRemovedPosition)
			{
				rowLayoutAll.startAnimation(mDowntoUp);
			}

		}
		
		rowTextViewSymbol.setText(entry.mSymbol);
		rowTextViewName.setText(entry.mName);
		rowTextViewCountry.setText(entry.mCountry);
		
		// A rate below -50 means no rate is known. The row offers a button tagged with its
		// position so onClick can find the currency.
		if (entry.mRefLocalRate<-50f)
		{
			rowProgressBar.setVisibility(View.GONE);
			rowTextViewValue.setVisibility(View.GONE);
			rowButtonInsertRate.setVisibility(View.VISIBLE);
			rowButtonInsertRate.setTag(index+"");
			
			rowButtonInsertRate.setOnClickListener(this);
		}
		else if (entry.mRefLocalRate<0f)
		{
			// A rate from -50 up to just below 0 means a rate is still expected, so only the
			// progress bar shows.
			rowTextViewValue.setVisibility(View.GONE);
			rowButtonInsertRate.setVisibility(View.GONE);
			rowProgressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			rowProgressBar.setVisibility(View.GONE);
			rowButtonInsertRate.setVisibility(View.GONE);
			rowTextViewValue.setVisibility(View.VISIBLE);
			
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setGroupingUsed(true);
			// Minimum and maximum fraction digits both equal the currency's decimal places, so
			// trailing zeros stay: in an English locale, 1234.5 with 2 places reads 1,234.50.
			nf.setMaximumFractionDigits(entry.mDecimalPlaces);
			nf.setMinimumFractionDigits(entry.mDecimalPlaces);
			float value = mRefValue * entry.mRefLocalRate;
			rowTextViewValue.setText(""+nf.format(value));
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		// The tag holds the row position as text, set in getView. The dialog gets that position
		// along with the row's symbol and the reference symbol.
		String tag = v.getTag().toString();
		int pos = Integer.parseInt(tag);
		AddCurrencyRateDialog currDialog = new AddCurrencyRateDialog(mContext, mListCurrency.get(pos).mSymbol, mRefSymbol, pos, new onChangeCurrencyRateListener());
		currDialog.show();
	}
	
	private class onChangeCurrencyRateListener implements AddCurrencyRateDialog.ReadyListener
	{
		@Override
		public void ready(int position, Float rate)
		{
			// A positive rate is saved against the reference symbol and kept on the item, so on
			// redraw the row switches from the button to the value.
			if (rate>0f)
			{
				ExpDataBase dbHelper = new ExpDataBase(mContext);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				dbHelper.addCurrencyRate(db, mRefSymbol, mListCurrency.get(position).mSymbol, rate, 1);
				db.close();
				mListCurrency.get(position).mRefLocalRate = rate;
				CurrConverterAdapter.this.notifyDataSetChanged();
			}
			else
			{
				// A rate of zero or below drops the currency. The adapter holds the caller's list
				// object, so the item leaves that list too, and the rows below slide up.
				mListCurrency.remove(position);
				mRemovedPosition = position;
				CurrConverterAdapter.this.notifyDataSetChanged();
			}
		}
	}

}
