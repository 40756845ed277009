/*
 * Plain holder for one expense of a trip, with public fields for its location, people, currencies
 * and values, tip, card fee and discount, time, category, icon, coordinates, picture and audio
 * data, comment and calendar ids. One constructor copies every value given and the other fills in
 * defaults.
 */
package es.ralnovia.expensesonthegofree.info;

public class ExpenseInfo {

	//MEMBERS
	public long mID, mTrip_id, mTimestamp, mGCalendar_id, mGCalEvent_id;
	public String mTimeZone, mLocalCountry, mLocalCity, mLocalAddress;
	public String mRefCurrency, mLocalCurrency, mCategory, mSubCategory, mPictureData, mAudioData, mComment, mPeople;
	public float mRef_Local_rate, mLocalValue, mRefValue, mTip, mCardfee, mDiscount;
	public int mLocalCurrencyDecimalPlaces, mIconID;
	public float mLatitude, mLongitude;
		
	//METHODS	
	public ExpenseInfo(long ID, long trip_id, String locationCountry, String localCity, String locationAddress, String people,
			String refCurrency, String localCurrency, float ref_local_rate, float localValue, float refValue, int localCurrencyDecimalPlaces,
			float tip, float cardFee, float discount, long timestamp, String timeZone,
			int iconId, String category, String subCategory, 
			float latitude, float longitude, String pictureData, String audioData, String comment,
			long gCalendar_id, long gCalEvent_id) {
		// The arguments are positional and many share a type, e.g. country, city and address are
		// consecutive strings, so they must follow the constructor's order exactly.
		mID = ID;
		mTrip_id = trip_id;
		mTimestamp = timestamp;
		mTimeZone = timeZone;
		mLocalCountry = locationCountry;
		mLocalCity = localCity;
		mLocalAddress = locationAddress;
		mPeople = people;
		mLocalCurrency = localCurrency;
		mRefCurrency = refCurrency;
		mLocalValue = localValue;
		mRefValue = refValue;
		mLocalCurrencyDecimalPlaces = localCurrencyDecimalPlaces;
		mRef_Local_rate = ref_local_rate;
		mTip = tip;
		mCardfee = cardFee;
		mDiscount = discount;
		mIconID = iconId;
		mCategory = category;
		mSubCategory = subCategory;
		mLatitude = latitude;
		mLongitude = longitude;
		mPictureData = pictureData;
		mAudioData = audioData;
		mComment = comment;
		mGCalendar_id = gCalendar_id;
		mGCalEvent_id = gCalEvent_id;
	}
	
	public ExpenseInfo() {
		// Text fields get placeholders such as "None", "" or "User" rather than null, both
		// currencies start as "EUR", and the icon and both calendar ids start at -1.
		mID = 0;
		mTrip_id = 0;
		mTimestamp = 0;
		mTimeZone = "local";
		mLocalCountry = "";
		mLocalCity = "";
		mLocalAddress = "None";	
		mPeople = "User";
		mLocalCurrency = "EUR";
		mRefCurrency = "EUR";
		mLocalValue = 0f;
		mRefValue = 0f;
		mLocalCurrencyDecimalPlaces = 0;
		mRef_Local_rate = -30f;
		// Tip, card fee and discount all start at 1f.
		mTip = 1f;
		mCardfee = 1f;
		mDiscount = 1f;				
		mIconID = -1;
		mCategory = "None";
		mSubCategory = "None";		
		mLatitude = 0f;
		mLongitude = 0f;
		mPictureData = "None";
		mAudioData = "None";
		mComment = "";
		mGCalendar_id = -1;
		mGCalEvent_id = -1;		
	}
	
}
