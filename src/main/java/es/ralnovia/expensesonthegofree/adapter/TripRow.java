/*
 * Builds and binds one trip's row in the trips list, entirely in the constructor. It inflates the
 * row layout, reads the trip's current budgets, its people and the date format from the database,
 * then fills the text lines and hides those with nothing to show. Clicks are routed by view tags:
 * the toggle shows or hides the body, the row opens the expense list or, on a long click, a
 * floating menu, and the add shortcuts open AddEditExpenses in a mode chosen by the tag's first
 * letter.
 */
package es.ralnovia.expensesonthegofree.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import es.ralnovia.expensesonthegofree.AddEditExpenses;
import es.ralnovia.expensesonthegofree.FloatingMenu;
import es.ralnovia.expensesonthegofree.R;
import es.ralnovia.expensesonthegofree.ShowExpenses;
import es.ralnovia.expensesonthegofree.info.BudgetInfo;
import es.ralnovia.expensesonthegofree.info.PeopleInfo;
import es.ralnovia.expensesonthegofree.info.TripInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;

public class TripRow {

	private Context mCtxt;
	private int mPos;
	private TripInfo mTrip;

	public	LinearLayout mLayoutMain;
	public 	LinearLayout mLayoutBody;
	private ToggleButton mToggleShowBody;
	private ImageButton mButtonAddExpense;
	private ImageButton mButtonAddPhoto;
	private ImageButton mButtonAddAudio;
	private ImageButton mButtonCheckList;
	private ImageButton mButtonGraphs;
	private TextView mTextViewTripName;
	private TextView mTextViewTime;
	private TextView mTextViewComment;
	private TextView mTextViewStatus;
	private TextView mTextViewBudgets;
	private TextView mTextViewSpent;
	private TextView mTextViewItemList;
	private TextView mTextViewTotalSpent;
	private TextView mTextViewPeople;
	private TextView mTextViewExpenses;
	private ArrayList<PeopleInfo> mPeopleList = new ArrayList<PeopleInfo>();
	ArrayList<BudgetInfo> mBudgetList = new ArrayList<BudgetInfo>();


	/**
	 * The row is built once for the given trip and position, and no method here refreshes it
	 * afterwards, so a changed trip needs a new TripRow.
	 */
	public TripRow ( Context ctxt, int pos, TripInfo trip) {
		
		mCtxt = ctxt;
		mPos = pos;
		mTrip = trip;

		LayoutInflater linf = (LayoutInflater) mCtxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = linf.inflate(R.layout.row_trips, null);

		mLayoutMain = (LinearLayout)view.findViewById(R.id.linearLayoutAllTripRow);
		mLayoutBody = (LinearLayout)view.findViewById(R.id.linearLayoutBodyTripRow);

		// Get all the elements in my ROW
		mToggleShowBody = (ToggleButton)view.findViewById(R.id.toggleButtonShowTripBodyRow);
		mButtonAddExpense = (ImageButton)view.findViewById(R.id.buttonAddExpenseShortCutTripRow);
		mButtonAddPhoto = (ImageButton)view.findViewById(R.id.buttonAddPhotoShortcutTripRow);
		mButtonAddAudio = (ImageButton)view.findViewById(R.id.buttonAddAudioShortcutTripRow);
		mButtonCheckList = (ImageButton)view.findViewById(R.id.imageButtonGoCheckListTripRow);
		mButtonGraphs = (ImageButton)view.findViewById(R.id.imageButtonGoGraphsTripRow);
		mTextViewTripName = (TextView)view.findViewById(R.id.textViewTripTitleRow);
		mTextViewTime = (TextView)view.findViewById(R.id.textViewTimeTripRow);
		mTextViewComment = (TextView)view.findViewById(R.id.textViewTripCommentRow);
		mTextViewStatus = (TextView)view.findViewById(R.id.textViewStatusTripRow);
		mTextViewBudgets = (TextView)view.findViewById(R.id.textViewBudgetsTripRow);
		mTextViewSpent = (TextView)view.findViewById(R.id.textViewSpentTripRow);
		mTextViewItemList = (TextView)view.findViewById(R.id.textViewItemListTripRow);
		mTextViewTotalSpent = (TextView)view.findViewById(R.id.textViewTotalSpentTripRow);
		mTextViewPeople = (TextView)view.findViewById(R.id.textViewPeopleTripRow);
		mTextViewExpenses = (TextView)view.findViewById(R.id.textViewExpensesTripRow);

		// Tag the clickable objects
		mButtonAddExpense.setTag("E" + mTrip.mID);
		// Each shortcut tag is a mode letter followed by the trip ID, for example E42 for trip 42.
		// shortCutListener splits off the first character and parses the rest as the ID.
		mButtonAddPhoto.setTag("P" + mTrip.mID);
		mButtonAddAudio.setTag("A" + mTrip.mID);
		mButtonCheckList.setTag("C" + mTrip.mID);
		mButtonGraphs.setTag("G" + mTrip.mID);
		mLayoutBody.setTag(mPos);
		mToggleShowBody.setTag("showbody");
		// The main layout's tag is its position, which never equals the text showbody, so
		// clickListener sends a click on the row to the expense list.
		mLayoutMain.setTag(mPos);

		final ExpDataBase dbHelp = new ExpDataBase(mCtxt);
		// All three reads share this readable handle and must run before it is closed below. The
		// date format read here is kept for the time text.
		final SQLiteDatabase db = dbHelp.getReadableDatabase();

		mBudgetList = dbHelp.getCurrBudgetArrayList(db, mTrip.mID);
		mPeopleList = dbHelp.getPeopleInfoArrayList(db, mTrip.mID);

		final String dateFormat = dbHelp.getGlobalSettings(db).mDateFormat;

		db.close();

		// Set the background and text depending on if it is active or not
		if (mTrip.mStatus >= ExpConst.TRIP_STATUS_ACTIVE) {
			// A status at or above the active constant also shows the status text and the photo
			// and audio shortcuts; other trips hide them.
			mTextViewStatus.setVisibility(View.VISIBLE);
			mButtonAddPhoto.setVisibility(View.VISIBLE);
			mButtonAddAudio.setVisibility(View.VISIBLE);

			// Odd positions get the odd background and even ones the even background, so
			// neighboring rows alternate, for instance position 3 odd and 4 even.
			if (mPos%2 == 1) {
				mLayoutMain.setBackgroundResource(R.drawable.row_odd_layout_active);
			} else {
				mLayoutMain.setBackgroundResource(R.drawable.row_even_layout_active);
			}
		} else {
			mTextViewStatus.setVisibility(View.GONE);
			mButtonAddPhoto.setVisibility(View.GONE);
			mButtonAddAudio.setVisibility(View.GONE);
			
			if (mPos%2 == 1) {
				mLayoutMain.setBackgroundResource(R.drawable.row_odd_layout);
			} else {
				mLayoutMain.setBackgroundResource(R.drawable.row_even_layout);
			}
		}

		// TripName    
		mTextViewTripName.setText(mTrip.mName);
		// mComment must not be null, since equals is called on it. An empty comment hides its
		// line.
		if (mTrip.mComment.equals("")) {
			mTextViewComment.setVisibility(View.GONE);
		} else {
			mTextViewComment.setVisibility(View.VISIBLE);
			mTextViewComment.setText(mTrip.mComment);
		}
		
		// Date Format 
		String time = "";
		// Times below 100 count as unset. If both are unset, the text is the Created_in string
		// plus the creation date. Otherwise it is the start date, the end date after an arrow, or
		// both as start -> end.
		if (mTrip.mStartTime < 100 && mTrip.mEndTime < 100) {
			Date date_created = new Date(mTrip.mDateCreated);
			time = mCtxt.getResources().getString(R.string.Created_in)  + " " + DateFormat.format(dateFormat, date_created);
		} else {
			if (mTrip.mStartTime > 100){
				Date date_start = new Date(mTrip.mStartTime);
				time += DateFormat.format(dateFormat, date_start);
			}
			if (mTrip.mEndTime > 100){
				Date date_end = new Date(mTrip.mEndTime);
				time += " -> " + DateFormat.format(dateFormat, date_end);
			}
		}
		mTextViewTime.setText(time);

		// One format is reused for every currency, so its maximum fraction digits are reset before
		// each amount is formatted.
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setGroupingUsed(true);
		format.setMinimumFractionDigits(0);

		final int budgetSize = mBudgetList.size();
		if (budgetSize > 0) {
			String budgets = "";
			String spent = "";

			for ( int i = 0 ; i < budgetSize ; i++) {
				BudgetInfo tempInfo = mBudgetList.get(i);
				format.setMaximumFractionDigits(tempInfo.mDecimalPlaces);

				// Spent is shown negated, e.g. an mSpent of -30 shows as 30, and 0 as 0 (not -0).
				spent += format.format(0-tempInfo.mSpent) + " " + tempInfo.mCurrency;
				// A budget of zero or less shows only its currency, so budgets of 500 EUR and 0
				// USD give 500 EUR | USD.
				if (tempInfo.mBudget > 0)
					budgets += format.format(tempInfo.mBudget) + " ";

				budgets += tempInfo.mCurrency;
				if (i != mBudgetList.size() - 1){ 
					budgets += " | ";
					spent += " | ";
				}
			}

			// Hide the total spent if its redundant  
			if (budgetSize == 1 && mTrip.mRefCurrency.equals(mBudgetList.get(0).mCurrency)) {
				mTextViewTotalSpent.setVisibility(View.GONE);
			} else {
				mTextViewTotalSpent.setVisibility(View.VISIBLE);
				// The total uses the trip's reference decimal places and is negated like each
				// spent amount, so an mSpent of -75.5 shows as 75.5 followed by the reference
				// currency.
				format.setMaximumFractionDigits(mTrip.mRefDecimalPlaces);
				mTextViewTotalSpent.setText(format.format(0-mTrip.mSpent) + " " + mTrip.mRefCurrency);
			}

			mTextViewBudgets.setText(budgets);
			mTextViewSpent.setText(spent);
		} else { 
			mTextViewBudgets.setVisibility(View.GONE);
			mTextViewSpent.setVisibility(View.GONE);
			mTextViewTotalSpent.setVisibility(View.GONE);
		} 

		// A positive count shows the number followed by the items string; zero hides the line.
		if (mTrip.mNListItems > 0) {
			mTextViewItemList.setVisibility(View.VISIBLE);
			
			String text = mCtxt.getResources().getString(R.string.items);
			mTextViewItemList.setText(mTrip.mNListItems + " " + text);
		} else
			mTextViewItemList.setVisibility(View.GONE);

		// People list
		String peopleString = "";
		// Names are joined with | separators, and an empty people list leaves the text empty.
		final int peopleSize = mPeopleList.size();
		for(int i = 0 ; i < peopleSize ; i++){ 
			peopleString += mPeopleList.get(i).mName;
			if (i != peopleSize - 1)
				peopleString += " | ";
		}
		mTextViewPeople.setText(peopleString);
		
		// Expenses & Incomes
		String expensesString = mTrip.mN_expenses 
								+ " " + mCtxt.getResources().getString(R.string.Expenses) + " & " 
								+ mTrip.mN_incomes
								+ " " + mCtxt.getResources().getString(R.string.Incomes);
		mTextViewExpenses.setText(expensesString);

		// Show/hide the body or go to the expenses list
		final View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// This listener serves both the main layout and the toggle, and only the toggle is
				// tagged showbody. A ToggleButton flips its checked state before calling its click
				// listener, so isChecked already gives the new state.
				if (v.getTag().toString().equals("showbody")) {
					if (mToggleShowBody.isChecked()) {
						mLayoutBody.setVisibility(View.VISIBLE);
					} else {
						mLayoutBody.setVisibility(View.GONE);
					}
				} else {
					gotoShowExpenses(v);
				}  
			}   
		};

		// Goto Add Expense, Add Photo, Add Audio
		final View.OnClickListener shortCutListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final String tag = v.getTag().toString();
				// Long.parseLong throws NumberFormatException if the text after the letter is not
				// a number; the tags set above always put the trip ID there.
				long ID = Long.parseLong(tag.substring(1));
				char mode = tag.charAt(0);

				Intent intent = new Intent();
				intent.setClass(mCtxt, AddEditExpenses.class);
				// Every shortcut sends the same icon, category, subcategory and comment extras;
				// only the ShortCutEditExpense extra changes with the mode.
				intent.putExtra("PutAddExpenseinTrip_ID", ID);
				intent.putExtra("PutAddExpenseIcon_ID", -1);
				intent.putExtra("PutAddExpenseCategory", "None");
				intent.putExtra("PutAddExpenseSubcategory", "None");
				intent.putExtra("PutAddExpenseComment", "None");
				
				// Audio starts voice input and photo the camera; any other mode, including 'E',
				// adds a plain expense.
				if (mode == 'A') {
					intent.putExtra("ShortCutEditExpense", ExpConst.ADDEXPENSEMICRO);
				} else if (mode == 'P') {
					intent.putExtra("ShortCutEditExpense", ExpConst.ADDEXPENSEPHOTO);
				} else {
					intent.putExtra("ShortCutEditExpense", ExpConst.ADDEXPENSENOTHING);  
				}
				
				mCtxt.startActivity(intent);
			}
			
		};

		final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(final View v) {
				gotoFloatingMenu(v);
				// Returning true consumes the long click, so the row's click does not follow it.
				return true;
			}
		};
		
		// Free version: when these shortcuts are clicked, a toast message is displayed.
		final View.OnClickListener graphCheckListListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mCtxt, R.string.Only_premium, Toast.LENGTH_LONG).show();
			}
		};

		// A click on the row opens the expense list, and a long click opens the floating menu.
		mLayoutMain.setOnClickListener(clickListener);
		mLayoutMain.setOnLongClickListener(longClickListener);

		mButtonAddExpense.setOnClickListener(shortCutListener);
		mButtonAddPhoto.setOnClickListener(shortCutListener);
		mButtonAddAudio.setOnClickListener(shortCutListener);

		mButtonCheckList.setOnClickListener(graphCheckListListener);
		mButtonGraphs.setOnClickListener(graphCheckListListener);
		// The toggle shares clickListener with the main layout, and its showbody tag keeps it from
		// opening the expense list.
		mToggleShowBody.setOnClickListener(clickListener);
	}

	private void gotoShowExpenses(View view){
		Intent intent = new Intent();
		intent.setClass(view.getContext(), ShowExpenses.class);
		intent.putExtra("PutShowExpenseinTrip_ID", mTrip.mID);
		intent.putExtra("PutAddExpenseinExpense_ID", 0);
		mCtxt.startActivity(intent);
	}

	private void gotoFloatingMenu(View v){
		// Vibrates for 50 milliseconds as feedback, then opens FloatingMenu for this trip with an
		// expense ID of 0.
		Vibrator x = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		x.vibrate(50);

		Intent intentFloat = new Intent();
		intentFloat.setClass(v.getContext(), FloatingMenu.class);
		intentFloat.putExtra("MenuTrip_ID", mTrip.mID);
		intentFloat.putExtra("MenuExpense_ID", 0);
		mCtxt.startActivity(intentFloat);
	}

}
