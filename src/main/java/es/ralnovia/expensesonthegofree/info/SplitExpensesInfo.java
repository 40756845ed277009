/*
 * Plain holder for one person's line in a split of expenses: name, amount paid, difference, an
 * action text, both currencies with their decimal places, and a rate.
 */
package es.ralnovia.expensesonthegofree.info;

public class SplitExpensesInfo {

	//MEMBERS
	public String mName;
	public float mPaid, mDiff;
	public String mRefCurrency;
	public String mLocalCurrency;
	public float mRate;
	public String mAction;
	public int mRefCurrencyDecimalPlaces;
	public int mLocalCurrencyDecimalPlaces;
	
	//METHODS	
	public SplitExpensesInfo(String name, float paid, float diff, String action, String refCurrency, int refCurrencyDecimalPlaces,
							String localCurrency, int localCurrDecimalPlaces, float rate) {
		// The argument order is name, paid, diff, action, then the reference currency with its
		// decimal places, then the local currency with its decimal places, then rate; several
		// neighbours share a type, so order matters.
		mName = name;
		mPaid = paid;
		mRefCurrency = refCurrency;
		mLocalCurrency = localCurrency;
		mRate = rate;	
		mDiff = diff;	
		mAction = action;
		mRefCurrencyDecimalPlaces = refCurrencyDecimalPlaces;
		mLocalCurrencyDecimalPlaces = localCurrDecimalPlaces;
	}
	
}
