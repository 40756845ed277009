/*
 * Plain holder for one checklist item of a trip: ids, category, subcategory, comment, icon id and
 * a checked flag, all public fields.
 */
package es.ralnovia.expensesonthegofree.info;

public class CheckListInfo {

	//MEMBERS
	public long mID;
	public long mTripID;
	public String mCategory, mSubCategory, mComment;
	public int mIconID;
	public boolean mIsChecked;
		
	//METHODS	
	public CheckListInfo(long ID, long tripID, String category, String subCategory, String comment, boolean isChecked, int iconId) {
		mID = ID;
		mTripID = tripID;
		mIconID = iconId;
		mCategory = category;
		mSubCategory = subCategory;
		mComment = comment;
		mIsChecked = isChecked;
	}
	
	/**
	 * Defaults for an item with no stored data: ids and icon 0, both categories "None", an empty
	 * comment and unchecked.
	 */
	public CheckListInfo() {
		mID = 0;
		mTripID = 0;
		mIconID = 0;
		mCategory = "None";
		mSubCategory = "None";
		mComment = "";
		mIsChecked = false;
	}
}
