/*
 * Feeds a list view with one row per person in an expense split, showing a name, a pay-or-receive
 * label, and an amount in the reference currency and, when a rate is set, in the local currency.
 * The constructor fixes the shared average and two number formats. getView then reuses or inflates
 * a row, colors it by whether the person paid above, at or below the average, and fills in the
 * amounts.
 */
package es.ralnovia.expensesonthegofree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.ralnovia.expensesonthegofree.R;
import es.ralnovia.expensesonthegofree.info.SplitExpensesInfo;

import java.text.NumberFormat;
import java.util.List;

public class SplitExpensesAdapter extends BaseAdapter {
	
	private List<SplitExpensesInfo> mListSplitExpenses;
	private Context context;
	private float mAverage;
	private NumberFormat mFormatRef;
	private NumberFormat mFormatLocal;
	
    /**
     * The list must hold at least one entry, because the first entry's decimal places set the
     * maximum fraction digits of both formats for every row.
     */
    public SplitExpensesAdapter(final Context context, final float average, final List<SplitExpensesInfo> listOfPeopleExpenses) {
    	this.context = context;
    	this.mListSplitExpenses = listOfPeopleExpenses;
    	this.mAverage = average;
    	
    	mFormatRef = NumberFormat.getNumberInstance();
    	mFormatLocal = NumberFormat.getNumberInstance();
    	mFormatRef.setGroupingUsed(true);
    	mFormatLocal.setGroupingUsed(true);
    	// With a minimum of 0 and, say, a maximum of 2 places, the reference format prints 1234.5
    	// as 1,234.5 in an English locale and 10 as 10.
    	mFormatRef.setMinimumFractionDigits(0);
    	mFormatLocal.setMinimumFractionDigits(0);
    	mFormatRef.setMaximumFractionDigits(listOfPeopleExpenses.get(0).mRefCurrencyDecimalPlaces);
    	mFormatLocal.setMaximumFractionDigits(listOfPeopleExpenses.get(0).mLocalCurrencyDecimalPlaces);
    }

    public int getCount() {
        return mListSplitExpenses.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
    	SplitExpensesInfo entry = mListSplitExpenses.get(i);
    	if (view == null) {
    		LayoutInflater linf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		view = linf.inflate(R.layout.row_splitexpenses, null);
    	}
    	
    	TextView rowTextViewPeopleName = (TextView)view.findViewById(R.id.textViewNameSplitRow);
    	TextView rowTextViewPayReceive = (TextView)view.findViewById(R.id.textViewPayReceiveSplitRow);
    	TextView rowTextViewRefQuantity = (TextView)view.findViewById(R.id.textViewRefQuantitySplitRow);
    	TextView rowTextViewLocalQuantity = (TextView)view.findViewById(R.id.textViewLocalQuantitySplitRow);
    	
    	rowTextViewPeopleName.setText(entry.mName);
    	// A recycled row may have had these views hidden by a zero difference or a missing rate,
    	// so they are made visible again first.
    	rowTextViewRefQuantity.setVisibility(View.VISIBLE);
    	rowTextViewLocalQuantity.setVisibility(View.VISIBLE);
    	rowTextViewPayReceive.setText(entry.mAction);
    	
    	// Only the sign of paid minus average picks the color, while the amounts shown come from
    	// mDiff. For an average of 50, a person who paid 80 gets the positive color and one who
    	// paid 20 the negative one.
    	final float difference = entry.mPaid - mAverage;
    	if (difference > 0) {
    		rowTextViewPayReceive.setTextColor(0xFF0B610B);
    		rowTextViewRefQuantity.setTextColor(0xFF0B610B);
    		rowTextViewLocalQuantity.setTextColor(0xFF0B610B);
    	} else if (difference == 0) {
    		rowTextViewRefQuantity.setVisibility(View.GONE);
    		rowTextViewPayReceive.setTextColor(0xFF000000);
    		rowTextViewRefQuantity.setTextColor(0xFF000000);
    		rowTextViewLocalQuantity.setTextColor(0xFF000000);
    	} else {
    		rowTextViewPayReceive.setTextColor(0xFFFA5858);
    		rowTextViewRefQuantity.setTextColor(0xFFFA5858);
    		rowTextViewLocalQuantity.setTextColor(0xFFFA5858);
    	}
    	rowTextViewRefQuantity.setText(mFormatRef.format(entry.mDiff) + " " + entry.mRefCurrency);

    	// The local amount is mDiff times the rate, so a difference of 12.5 at a rate of 2 shows
    	// as 25. A rate of zero or less hides the local line instead.
    	if (entry.mRate > 0)
    		rowTextViewLocalQuantity.setText(mFormatLocal.format(entry.mDiff*entry.mRate) + " " + entry.mLocalCurrency);
    	else
    		rowTextViewLocalQuantity.setVisibility(View.GONE);
    	
        return view;
    }
}
