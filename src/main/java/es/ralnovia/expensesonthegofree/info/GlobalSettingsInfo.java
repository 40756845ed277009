/*
 * Plain holder for the app-wide settings: user name and email, reference currency, date and hour
 * formats, first day, int option flags, tip, discount and card percentages, and four storage
 * paths.
 */
package es.ralnovia.expensesonthegofree.info;

public class GlobalSettingsInfo {
	
	//MEMBERS
	public float mTipPercent, mDiscountPercent, mCardPercent;
	public String mEmailAccount, mRefCurrency, mUserName, mDateFormat, mHourFormat;
	public String mDir_Path, mImg_Path, mAudio_Path, mFiles_Path;
	public int mFirstDay, mSyncWithGCalendar;
	public int mUploadExpenses; 
	public int mDefAttachExcel, mDefSendMailtoAll;
	
	//METHODS
	public GlobalSettingsInfo(String userName, String email_account, String ref_currency, String dateFormat, String hourFormat, 
			int firstDay, int syncWithGCalendar, int uploadExpenses, int defAttachExcel, int defSendMailtoAll,
			float tip, float discount, float card, String dir_path, String img_path, String audio_path, String files_path) {		
		// The argument order differs from the field order. Strings and int flags come first, then
		// the floats tip, discount and card in that order, then the four paths.
		mTipPercent = tip;
		mDiscountPercent = discount;
		mCardPercent = card;		
		mEmailAccount = email_account;		
		mRefCurrency = ref_currency;
		mUserName = userName;
		mDateFormat = dateFormat;
		mHourFormat = hourFormat;
		mFirstDay = firstDay;
		mSyncWithGCalendar = syncWithGCalendar;
		mUploadExpenses = uploadExpenses;
		mDefAttachExcel = defAttachExcel;
		mDefSendMailtoAll = defSendMailtoAll;
		mDir_Path = dir_path;
		mImg_Path = img_path;
		mAudio_Path = audio_path;
		mFiles_Path = files_path;
	}
	
}
