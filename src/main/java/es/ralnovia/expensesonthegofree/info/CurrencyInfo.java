/*
 * Plain holder for one currency: name, symbol, country, decimal places and rate, plus a checked
 * flag that toggleChecked flips.
 */
package es.ralnovia.expensesonthegofree.info;

public class CurrencyInfo {
	
	//MEMBERS
	public int mID;
	public String mName, mCountry, mSymbol;
	public float mRefLocalRate;
	public boolean mChecked;
	public int mDecimalPlaces;
	
	//METHODS
	
	public CurrencyInfo(int ID, String name, String symbol, String country, int decimalPlaces, float refLocalRate, boolean checked) {
		// The arguments give symbol before country, while the fields declare country first. Both
		// are strings, so swapping them still compiles.
		mID = ID;
		mName = name;
		mCountry = country;
		mSymbol = symbol;
		mChecked = checked;
		mDecimalPlaces = decimalPlaces;
		mRefLocalRate = refLocalRate;
	}
	
	public String getSymbol() {
		return mSymbol;
	}

	/**
	 * Inverts mChecked, so two calls bring back the original state.
	 */
	public void toggleChecked() {
		if (mChecked) mChecked = false;
		else mChecked = true;
	}
}
