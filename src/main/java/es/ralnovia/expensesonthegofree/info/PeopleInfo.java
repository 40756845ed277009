/*
 * Plain holder for one person of a trip: id, trip id, name and email.
 */
package es.ralnovia.expensesonthegofree.info;

public class PeopleInfo {
	
	//MEMBERS
	public long mID, mTrip_ID;
	public String mName, mEmail;
		
	//METHODS	
	public PeopleInfo(long ID, long trip_id, String name, String email) {
		mID = ID;		
		mName = name;
		mEmail = email;
		mTrip_ID = trip_id;
	}
}
