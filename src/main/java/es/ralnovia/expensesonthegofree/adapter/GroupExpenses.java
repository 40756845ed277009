/*
 * Builds one expandable row for a group of expenses. Its header holds a title, an optional icon,
 * an item count and a total shown in one or two currencies. Below it sits a body that the toggle
 * button shows or hides. The constructor inflates the row and wires the toggle. After that,
 * setItemCount keeps the count and updateValueText keeps the totals and their colour.
 */
package es.ralnovia.expensesonthegofree.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import es.ralnovia.expensesonthegofree.R;

import java.text.NumberFormat;

public class GroupExpenses
{
	public View mConvertView;
	public LinearLayout mMainLayout,mBodyLayout, mTopLayout, mBottomLayout;
	/**
	 * Kept in step with the toggle by the built-in listener and by clickTheToggleButton.
	 */
	public boolean mIsOpen=false;
	public float mValue, mRefValue;
	public String mCurrency, mRefCurrency;
	public int mDecPlaces, mRefDecPlaces;
	
	private Context mCtxt;
	
	int mPos;
	int mItemCount;
	String mTitle;
	int mIconID;
	ImageView mImageIcon;
	private TextView mTextTitle;
	public TextView mTextCount;
	private TextView mTextValue, mTextValueRef;
	private ColorStateList mValueColors;
	ToggleButton mToggleExpander;
	
	
	public GroupExpenses(Context ctxt, int pos, String title, int iconID, boolean isFloat)
	{
		mCtxt    = ctxt;
		mPos     = pos;
		mItemCount=0;
		mTitle   = title;
		mIconID  = iconID;
		
		LayoutInflater mInflater= (LayoutInflater) mCtxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mConvertView=mInflater.inflate(R.layout.row_groups, null);
		// With isFloat, the row gets table layout params that fill the width, for use inside a
		// TableLayout.
		if (isFloat)
			mConvertView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		
		mMainLayout     = (LinearLayout)  mConvertView.findViewById(R.id.linearLayoutAllGroupRow);
		mBodyLayout     = (LinearLayout)  mConvertView.findViewById(R.id.layoutBodyGroupRow);
		mTopLayout      = (LinearLayout)  mConvertView.findViewById(R.id.layoutGroupTopRow);
		mBottomLayout   = (LinearLayout)  mConvertView.findViewById(R.id.layoutGroupBottomRow);
		mImageIcon      = (ImageView)     mConvertView.findViewById(R.id.imageViewIconGroupRow);
		mTextTitle      = (TextView)      mConvertView.findViewById(R.id.textViewGroupTitleRow);
		mTextCount      = (TextView)      mConvertView.findViewById(R.id.textViewCountRow);
		mTextValue      = (TextView)      mConvertView.findViewById(R.id.textViewGroupValueRow);
		mTextValueRef   = (TextView)      mConvertView.findViewById(R.id.textViewGroupRefValueRow);
		// The text's first colours are saved so updateValueText can restore them after showing an
		// income.
		mValueColors    = mTextValue.getTextColors();
		mToggleExpander = (ToggleButton)  mConvertView.findViewById(R.id.toggleButtonShowGroupBodyRow);
		
		// The position is stored as text in the tag. Odd and even positions get different
		// backgrounds, so rows 0 and 1 differ while rows 0 and 2 match.
		mMainLayout.setTag(mPos+"");
		if (mPos%2==1)
			mMainLayout.setBackgroundResource(R.drawable.row_odd_layout);
		else
			mMainLayout.setBackgroundResource(R.drawable.row_even_layout);
		
		mTextTitle.setText(mTitle);
		mTextCount.setText(mItemCount+"");
		// Only a positive icon id shows the icon; 0 or less hides it and frees its space.
		if (mIconID>0)
		{
			mImageIcon.setVisibility(View.VISIBLE);
			mImageIcon.setImageResource(iconID);
		}
		else
			mImageIcon.setVisibility(View.GONE);
			
		
		// By default, the toggle shows or hides the body. setOnClickListenerToggleButton replaces
		// this listener, after which the body and mIsOpen follow clicks only if the new listener
		// handles them.
		mToggleExpander.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if (mToggleExpander.isChecked())
				{
					mBodyLayout.setVisibility(View.VISIBLE);
					mIsOpen=true;
				}
				else
				{
					mBodyLayout.setVisibility(View.GONE);
					mIsOpen=false;
				}
				
			}
		});
	}
	
	/**
	 * When justIncrease is true, one is added and count is ignored; otherwise count replaces the
	 * total. Either way the label is refreshed.
	 */
	public void setItemCount(boolean justIncrease, int count)
	{
		if (justIncrease)
			mItemCount++;
		else
			mItemCount=count;
		mTextCount.setText(mItemCount+"");
	}
	
	public void setOnClickListenerToggleButton(View.OnClickListener clickList)
	{
		mToggleExpander.setOnClickListener(clickList);
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public int getIconID()
	{
		return mIconID;
	}
	
	public int getItemCount()
	{
		return mItemCount;
	}
	
	/**
	 * Flips the toggle from code and applies the same show or hide as a click, since toggle() does
	 * not fire the click listener.
	 */
	public void clickTheToggleButton()
	{
		mToggleExpander.toggle();
		if (mToggleExpander.isChecked())
		{
			mBodyLayout.setVisibility(View.VISIBLE);
			mIsOpen=true;
		}
		else
		{
			mBodyLayout.setVisibility(View.GONE);
			mIsOpen=false;
		}
	}
	
	public void updateValueText(float value, String currency, int decPlaces, float refValue,
			String refCurrency, int refDecPlaces)
	{
		// For an income, both stored values end up positive, since they are flipped below.
		mRefValue = refValue;
		mValue = value;
		mCurrency = currency;
		mRefCurrency = refCurrency;
		mDecPlaces   = decPlaces;
		mRefDecPlaces= refDecPlaces;
		// A negative reference value marks income. Both texts take the income colour, and both
		// values are flipped to positive for display; otherwise both keep their first colour.
		if (mRefValue<0f)
		{
			mTextValue.setTextColor(mCtxt.getResources().getColor(R.color.display_text_income));
			mTextValueRef.setTextColor(mCtxt.getResources().getColor(R.color.display_text_income));
			mRefValue *=(-1f);
			mValue    *=(-1f);
		}
		else
		{
			mTextValue.setTextColor(mValueColors);
			mTextValueRef.setTextColor(mValueColors);
		}
		
		// Zero minimum fraction digits drop trailing zeros: with 2 places, 10.0 prints as 10 and
		// 12.5 as 12.5.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(true);
		nf.setMaximumFractionDigits(mRefDecPlaces);
		nf.setMinimumFractionDigits(0);
		
		//Without valid decimal places for the local currency, or when it is the reference currency, only the reference value is shown.
		if (decPlaces<0 || refCurrency.equals(currency))
		{
			mTextValue.setText(nf.format(mRefValue)+ " " + mRefCurrency);
			mTextValueRef.setVisibility(View.GONE);
		}
		else
		{
			// Example: a local value of -12.5 with 2 places and a reference of -10 with 2 places
			// both turn income-coloured and positive. The reference line shows 10 and the main
			// line shows 12.5, each followed by its currency text.
			mTextValueRef.setText(nf.format(mRefValue)+" "+mRefCurrency);
			mTextValueRef.setVisibility(View.VISIBLE);
			nf.setMaximumFractionDigits(mDecPlaces);
			nf.setMinimumFractionDigits(0);
			mTextValue.setText(nf.format(mValue)   +" "+mCurrency);
		}
	}

}
