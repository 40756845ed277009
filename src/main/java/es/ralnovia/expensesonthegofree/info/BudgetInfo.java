/*
 * Plain holder for one budget: its id, currency, decimal places, budget and spent amounts and a
 * rate, each copied from the constructor into a public field.
 */
package es.ralnovia.expensesonthegofree.info;

public class BudgetInfo {
	
	//MEMBERS
	public long mID;
	public String mCurrency;
	public float mBudget, mSpent, mRef_local_rate;	
	public int mDecimalPlaces;
	
	//METHODS
	public BudgetInfo(long ID, String currency, float budget, float spent, float ref_local_rate, int decimalPlaces) {
		mID = ID;
		mCurrency =currency;
		mBudget = budget;
		mSpent = spent;
		mRef_local_rate = ref_local_rate;
		mDecimalPlaces = decimalPlaces;
	}
}
