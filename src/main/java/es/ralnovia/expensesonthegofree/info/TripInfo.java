/*
 * Plain holder for one trip: id, name, counts of budgets, people, places, expenses, incomes and
 * list items, amount spent, reference currency, times, time zone, comment, status and calendar
 * ids. One constructor copies every value given and the other fills in defaults.
 */
package es.ralnovia.expensesonthegofree.info;

public class TripInfo {

	//MEMBERS
	public long mID, mStartTime, mEndTime, mTimeLength, mGCalendar_id, mGCalEvent_id, mDateCreated;
	public String mName, mTimeZone, mComment, mRefCurrency;
	public int mStatus, mN_budgets, mN_people, mN_countries, mN_cities, mN_incomes, mN_expenses, mNListItems;
	public int mRefDecimalPlaces;
	public float mSpent;
	
	
	public TripInfo(long ID, String name, int n_budgets, int n_people, int n_countries, int n_cities, int n_expenses,
			int n_incomes, int n_list_items, float spent, String refCurrency, int refDecimalPlaces,
			long dateCreated, long startTime, long endTime, String timeZone, long time_length, String comment, 
			int status, long gCalendar_id, long gCal_event_id) {
		// The arguments pass n_expenses before n_incomes, and the creation date before the start
		// and end times, so follow the parameter list rather than the field order.
		mID = ID;
		mName = name;		
		mStartTime = startTime;
		mEndTime = endTime;	
		mTimeLength = time_length;
		mTimeZone = timeZone;
		mComment = comment;
		mStatus = status;
		mN_budgets = n_budgets;
		mN_people = n_people;	
		mN_countries = n_countries;
		mN_cities = n_cities;
		mN_incomes = n_incomes;
		mN_expenses = n_expenses;	
		mSpent = spent;
		mRefCurrency = refCurrency;
		mRefDecimalPlaces = refDecimalPlaces;
		mGCalendar_id = gCalendar_id;
		mGCalEvent_id = gCal_event_id;
		mDateCreated = dateCreated;
		mNListItems = n_list_items;		
	}
	
	/**
	 * The defaults start with one budget and one person, every other count at zero, "EUR" with 0
	 * decimal places, and -1 for both calendar ids.
	 */
	public TripInfo() {
		mID = 0;
		mName = "Trip";		
		mStartTime = 0;
		mEndTime = 0;
		mTimeLength = 0;
		mTimeZone = "local";
		mComment = "";
		mStatus = 0;
		mN_budgets = 1;
		mN_people = 1;	
		mN_countries = 0;
		mN_cities = 0;
		mN_incomes = 0;
		mN_expenses = 0;
		mSpent = 0;
		mRefCurrency = "EUR";
		mRefDecimalPlaces = 0;
		mGCalendar_id = -1;
		mGCalEvent_id = -1;
		mDateCreated = 0;
		mNListItems = 0;
	}
}
