package es.ralnovia.expensesonthegofree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.ralnovia.expensesonthegofree.R;

/**
 * Builds one category or subcategory row, appends it to the given layout and keeps the view
 * references so counters and the name can be updated later.
 */
public class CatSubCatLayoutRow
{
	public LinearLayout mainLayout = null;
	public LinearLayout horLayout = null;
	public LinearLayout nameLayout = null;
	public ImageButton buttonIcon = null;
	public TextView catCounterText = null;
	public TextView nameText = null;
	public TextView subCounterText = null;
	public EditText editText = null;
	public ImageButton buttonRemove = null;
	public ImageButton buttonMinus = null;
	public FrameLayout frameIcon = null;
	
	private boolean mIsCat = true;
	private String mNameString;
	int mPos;
	int mCounter;
	
	public CatSubCatLayoutRow(Context mCtxt, int pos, String name, int iconID, boolean editMode,
			View.OnClickListener mainLayClickListener, View.OnClickListener changeIconClickListener,
			View.OnClickListener removeClickListener, View.OnClickListener minusClickListener,
			LinearLayout lay)
	{
		
		//The position is needed to save it on the icon button view tag and be able to know what category or
		//subcategory be edited (change icon or name) or be removed.
		mPos    = pos;
		mCounter=0;
		mNameString = name;
		
		// A negative iconID marks the row as a subcategory. Zero or above is treated as a
		// category, and that value is passed to setImageResource.
		if (iconID<0)
			mIsCat     = false;
		
		//Get the inflater from the category activity context
		LayoutInflater mInflater= (LayoutInflater) mCtxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent, so the layout params of the XML root are not applied when the
		// view is added to lay below.
		View convertView=mInflater.inflate(R.layout.row_catsubcategory, null);
		
		//Get all the needed references
		mainLayout    = (LinearLayout)convertView.findViewById(R.id.linearLayoutAllCategoriesRow);
		horLayout     = (LinearLayout)convertView.findViewById(R.id.linearHorizontalRow);
		nameLayout    = (LinearLayout)convertView.findViewById(R.id.layoutNameCategoryRow);
		buttonIcon    = (ImageButton) convertView.findViewById(R.id.imageButtonIconCategoryRow);
		catCounterText= (TextView)    convertView.findViewById(R.id.textViewCategoryCounterRow);
		nameText      = (TextView)    convertView.findViewById(R.id.textViewNameCategoryRow);
		subCounterText= (TextView)    convertView.findViewById(R.id.textViewSubcategoryCounterRow);
		editText      = (EditText)    convertView.findViewById(R.id.editTextEditCategoryNameRow);
		buttonRemove  = (ImageButton) convertView.findViewById(R.id.imageButtonRemoveCategoryRow);
		buttonMinus   = (ImageButton) convertView.findViewById(R.id.imageButtonMinusCategoryRow);
		frameIcon     = (FrameLayout) convertView.findViewById(R.id.frameLayoutCategoryRow);
		
		//Give the tag to the layout for to know which category it is to open its subcategories when clicked
		mainLayout.setTag(name);
		horLayout.setTag(name);
		horLayout.setOnClickListener(mainLayClickListener);
			
		//Give the position to button for to know which category it is.
		buttonIcon.setTag(pos+"");
		
		//Set a listener to the button for when it is clicked.
		buttonIcon.setOnClickListener(changeIconClickListener);
		
		// Outside edit mode the icon keeps its listener but is made non-clickable, so icons can
		// only be changed while editing.
		if (!editMode)
		{
			buttonIcon.setClickable(false);
			buttonIcon.setBackgroundResource(R.drawable.button_background);
		}
		
		//Hide the category counter at the beginning
		catCounterText.setVisibility(View.INVISIBLE);
		
		subCounterText.setVisibility(View.INVISIBLE);
		
		//Set the name to the layout
		nameText.setText(name);
		nameText.setTag(name);
		
		//Set the name and the tag to editText for later access to it when changing the name. The tag is the name of previous category
		//when started the change, to know if the name has really been changed.
		editText.setText(name);
		editText.setTag(name);
		
		//Set the tag of the remove button with the category position.
		buttonRemove.setTag(pos+"");
		buttonRemove.setOnClickListener(removeClickListener);
		
		// The minus button starts hidden. Only a counter update on a subcategory with a positive
		// count shows it.
		buttonMinus.setVisibility(View.GONE);
		buttonMinus.setTag(name);
		if (minusClickListener!=null)
			buttonMinus.setOnClickListener(minusClickListener);
		
		//If it's a subcategory instead of a category
		if (!mIsCat)
		{
			frameIcon.setVisibility(View.GONE);
			nameText.setTextSize(20f);
			editText.setTextSize(20f);
		}
		else
		{
			buttonIcon.setImageResource(iconID);
			nameText.setTextSize(22f);
			editText.setTextSize(22f);
			subCounterText.setVisibility(View.GONE);
		}
		
		if (editMode)
		{
			//Hide the name layout; the edit text is used instead.
			nameLayout.setVisibility(View.GONE);
			// In edit mode both counters become INVISIBLE, so on a category the subcategory
			// counter takes up space again after the GONE above.
			subCounterText.setVisibility(View.INVISIBLE);
			catCounterText.setVisibility(View.INVISIBLE);
						
			horLayout.setClickable(false);
		}
		else
		{
			editText.setVisibility(View.GONE);
			buttonRemove.setVisibility(View.INVISIBLE);
			horLayout.setClickable(true);
		}
		
		//Add the custom layout to the main category layout
		lay.addView(convertView);
		
	}
	
	
	/**
	 * Hides everything with GONE first, then shows only this row type's counter, and only when
	 * mCounter is positive. At zero nothing reserves space, unlike setCounter, which uses
	 * INVISIBLE.
	 */
	public void hideCounterOrNot()
	{
		catCounterText.setVisibility(View.GONE);
		subCounterText.setVisibility(View.GONE);
		buttonMinus.setVisibility(View.GONE);
		if (mCounter>0)
		{
			if (mIsCat)
			{
				//The counter shows the number of subcategories. Only if there are subcategories
				catCounterText.setVisibility(View.VISIBLE);
			}
			else
			{
				//The counter show the number of expenses. Only if there are expenses for the subcategory
				subCounterText.setVisibility(View.VISIBLE);
				buttonMinus.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Negative counts are stored as 0. For example, setCounter(-3) keeps mCounter at 0 and writes
	 * "0" into the hidden counter.
	 */
	public void setCounter(int count)
	{
		TextView counterText;
		if (mIsCat)
			counterText = catCounterText;
		else
			counterText = subCounterText;
		
		
		if (count>0)
		{
			counterText.setVisibility(View.VISIBLE);
			if (!mIsCat)
				buttonMinus.setVisibility(View.VISIBLE);
		}
		else
		{
			count=0;
			buttonMinus.setVisibility(View.GONE);
			counterText.setVisibility(View.INVISIBLE);
		}
		mCounter = count;
		counterText.setText(count+"");
	}
	
	public String getNameString()
	{
		return mNameString;
	}
	
	/**
	 * Every tag that holds the name is updated together, so click handlers that read a tag see the
	 * new name. The editText tag becomes the "previous name" used for later change checks.
	 */
	public void setNameString(String name)
	{
		mNameString = name;
		nameText.setTag(name);
		nameText.setText(name);
		editText.setTag(name);
		editText.setText(name);
		mainLayout.setTag(name);
		horLayout.setTag(name);
		buttonMinus.setTag(name);
	}
	
	public int getCounter()
	{
		return mCounter;
	}
	
	/**
	 * Decrementing from 0 gives -1, which is then reset to 0. The minus button is hidden first and
	 * shown again only for a subcategory with a positive count.
	 */
	public void increaseDecreaseCount(boolean increase)
	{
		if (increase)
			mCounter++;
		else
			mCounter--;
		buttonMinus.setVisibility(View.GONE);
		TextView counterText;
		if (mIsCat)
			counterText = catCounterText;
		else
			counterText = subCounterText;
		
		if (mCounter>0)
		{
			counterText.setVisibility(View.VISIBLE);
			if (!mIsCat)
				buttonMinus.setVisibility(View.VISIBLE);
		}
		else
		{
			mCounter=0;
			counterText.setVisibility(View.INVISIBLE);
		}
		
		counterText.setText(mCounter+"");
	}

}
