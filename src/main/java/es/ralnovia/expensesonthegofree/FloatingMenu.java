/*
 * Shows an action menu, as a titleless activity, for either a trip or one expense of that trip,
 * depending on the two IDs in the launching intent's extras. onCreate reads those IDs, loads the
 * trip's TripInfo through ExpDataBase and then shows or hides the action rows. The click handlers,
 * bound from the layout, reuse the stored IDs to open an editor or another screen, change the
 * database, or show a toast. An expense ID of 0 means the menu is for the trip itself, and every
 * branch tests that value.
 */
package es.ralnovia.expensesonthegofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.ralnovia.expensesonthegofree.info.TripInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

public class FloatingMenu extends Activity{
	
	//common
	private TextView mTextViewTitle;
	/**
	 * Trip the menu belongs to. It is read once in onCreate and passed to each screen and database
	 * call below.
	 */
	private long mTrip_ID;
	/**
	 * 0 marks a trip menu; any other value is the expense the menu acts on.
	 */
	private long mExpense_ID;
	/**
	 * Loaded in onCreate. It supplies the title, the activate label, whether the split row shows,
	 * and the trip name sent to SplitExpenses.
	 */
	private TripInfo mTripInfo;
	//
	
	//Layout Trip
	private LinearLayout mLinearLayoutActivate;
	private LinearLayout mLinearLayoutSendMail;
	private LinearLayout mLinearLayoutDuplicate;
	private LinearLayout mLayoutShowMap;
	private LinearLayout mLayoutShowCheckList;
	private LinearLayout mLayoutShowGraph;
	private LinearLayout mLinearLayoutSplitExpenses;
	private TextView mTextViewActivate;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_floating_menu);
        
        // getLong returns 0 for a missing key, so a launch without an expense extra gives the trip
        // menu.
        Bundle bundle = this.getIntent().getExtras();
        mTrip_ID = bundle.getLong("MenuTrip_ID");
        mExpense_ID = bundle.getLong("MenuExpense_ID");
        
    	//Get trip data
    	ExpDataBase dbHelper = new ExpDataBase(this);
        // A read-only connection is enough for the lookup. It is closed at once because each
        // handler opens its own.
        SQLiteDatabase db = dbHelper.getReadableDatabase();      
        mTripInfo = dbHelper.getTripInfoFromNameorID(db, null, mTrip_ID);
        db.close();
        
		// Must run after mTripInfo is loaded, since it sets the title from the trip name, and
		// before the visibility changes below, which use the views it finds.
		getLayoutIDs();
		
		// An expense menu keeps only the edit, remove and duplicate rows; duplicate is shown only
		// here.
		if(mExpense_ID != 0)
		{
			//Expense Item is loaded
			
			//remove layouts that dont appear in an expense
			//hide the activate layout since we are in an expense
			mLinearLayoutActivate.setVisibility(View.GONE);
			//hide the send by mail layout since we are in an expense
			mLinearLayoutSendMail.setVisibility(View.GONE);
			//Hide the Show check list button
			mLayoutShowCheckList.setVisibility(View.GONE);
			//Hide the Show Graph button
			mLayoutShowGraph.setVisibility(View.GONE);
			//Hide the Show in Map button
			mLayoutShowMap.setVisibility(View.GONE);
			//Hide the Split Expense
			mLinearLayoutSplitExpenses.setVisibility(View.GONE);
			//Show the duplicate
			mLinearLayoutDuplicate.setVisibility(View.VISIBLE);
		}
		else
		{
			//Trip item is loaded
			
			mLinearLayoutActivate.setVisibility(View.VISIBLE);
			mLinearLayoutSendMail.setVisibility(View.VISIBLE);
			mLinearLayoutDuplicate.setVisibility(View.GONE);
			mLayoutShowMap.setVisibility(View.VISIBLE);
			mLayoutShowCheckList.setVisibility(View.VISIBLE);
			mLayoutShowGraph.setVisibility(View.VISIBLE);
		
		      //set activate text depending on the Trip Status
	        switch(mTripInfo.mStatus)
	        {
	        // Any status other than the two active ones gets the Activate label with the layout's
	        // own icon.
	        default:
	        	mTextViewActivate.setText(R.string.Activate);
	        	break;

	        case ExpConst.TRIP_STATUS_ACTIVE:
	        case ExpConst.TRIP_STATUS_MANUALLY_ACTIVATED:
	        	mTextViewActivate.setText(R.string.Deactivate);
	            // Replaces the left drawable so the icon matches the Deactivate label.
	            mTextViewActivate.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_menu_deactivate), 
                        null, null, null);
	        	break;	        
	        }
	        
			// Splitting needs at least two people, so the row is hidden when mN_people is 1 or
			// less.
			if(mTripInfo.mN_people > 1)
				mLinearLayoutSplitExpenses.setVisibility(View.VISIBLE);
			else
				mLinearLayoutSplitExpenses.setVisibility(View.GONE);

		}
	}

	private void getLayoutIDs()
	{
        mTextViewTitle = (TextView) findViewById(R.id.textViewFloatingMenuTitle);
        // For an expense, the title is the Expense_of string, a space, then the trip name.
        if(mExpense_ID != 0)
        {
        	//If the Item is an expense append "Expense of" to the trip name
        	mTextViewTitle.setText(this.getString(R.string.Expense_of) + " " + mTripInfo.mName);
        }
        else 
        {
        	mTextViewTitle.setText(mTripInfo.mName);
        }
		
        mLinearLayoutActivate = (LinearLayout) findViewById(R.id.linearLayoutFloatingMenuActivate);
        mLinearLayoutSendMail = (LinearLayout) findViewById(R.id.linearLayoutFloatingMenuSendMail);
        mLinearLayoutSplitExpenses = (LinearLayout) findViewById(R.id.linearLayoutFloatingSplitExpenses);
        mLinearLayoutDuplicate = (LinearLayout) findViewById(R.id.linearLayoutFloatingMenuDuplicate);
        mLayoutShowCheckList = (LinearLayout) findViewById(R.id.linearLayoutFloatingCheckList);
        mLayoutShowGraph = (LinearLayout) findViewById(R.id.linearLayoutFloatingGraph);
        mTextViewActivate = (TextView) findViewById(R.id.textViewfloatingActivate);
        mLayoutShowMap = (LinearLayout) findViewById(R.id.linearLayoutFloatingMap);
	}
	
	public void onClickEdit(View view)
	{
		Intent intent = new Intent();
		// The extra keys differ per target screen and must match the keys AddEditTrip and
		// AddEditExpenses read.
		if(mExpense_ID == 0)
		{
			//Expense_ID = 0, we are in a trip
			intent.setClass(view.getContext(), AddEditTrip.class);
			//pass in the trip_ID
			intent.putExtra("PutExpenseToAddTrip_ID",mTrip_ID);
			// The editor is started before finish() below, so going back from it skips this menu.
			view.getContext().startActivity(intent);
		}
		else
		{
			//Expense_ID != 0, so we are in an expense
	        intent.setClass(view.getContext(), AddEditExpenses.class);
			//pass in the trip_ID
			intent.putExtra("PutAddExpenseinTrip_ID",mTrip_ID);
			//pass in the expense_ID
			intent.putExtra("PutAddExpenseinExpense_ID",mExpense_ID);
			view.getContext().startActivity(intent);
		}
		//close dialogue
		this.finish();
	}

	public void onClickRemove(View view)
	{
		//Ask for confirmation
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, only its two buttons close it, and only the
        // positive one deletes.
        deleteDialog.setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.Are_you_sure)
                .setCancelable(false)
                .setPositiveButton(R.string.Sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
                    	removeTripOrExpense();
                        // The menu closes only after a confirmed delete; choosing the negative
                        // button leaves it open.
                        FloatingMenu.this.finish();
                    }
                })
                .setNegativeButton(R.string.Oh_wait, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
         deleteDialog.show();
	}
	
    public void removeTripOrExpense()
    {
    	ExpDataBase dbHelper = new ExpDataBase(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if(mExpense_ID == 0)
        {
            dbHelper.removeTrip(this, db, mTrip_ID);

        }
        else
        {
        	// For an expense, -1L is passed as the last argument.
        	dbHelper.removeExpense(this, db, mExpense_ID, -1L);
        }

        // Closed after either branch.
        db.close();       
    }

	
	public void onClickDuplicate(View view)
	{
		ExpDataBase dbHelper = new ExpDataBase(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The duplicate row is visible only in expense menus, so this branch is the expected path;
		// either way the connection is closed and the menu finishes.
		if(mExpense_ID != 0)
		{
			//we are in a expense, duplicate this expense
			dbHelper.duplicateExpense(this, db, mTrip_ID, mExpense_ID);
		}
		db.close();
		this.finish();
	}
	
	public void onClickSplitExpenses(View view)
	{
		Intent intent = new Intent();
		intent.setClass(this, SplitExpenses.class);
        // The trip name goes along with the ID under its own extra key.
        intent.putExtra("splitExpensesTripID",mTrip_ID);
        intent.putExtra("splitExpensesTripName",mTripInfo.mName);
        startActivity(intent);
		this.finish();
	}

	public void onClickToggleActivate(View view)
	{
        ExpDataBase dbHelper = new ExpDataBase(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The label chosen in onCreate showed the status from before this toggle. Closing the menu
		// means the label is rebuilt from the new status on the next open.
		dbHelper.toggleTripActivation(db,mTrip_ID);
		db.close();
		this.finish();
	}

	public void onClickSendMail(View view)
	{
		// The send-mail, checklist and graph handlers all show the same toast and leave the menu
		// open.
		Toast.makeText(this, R.string.Only_premium, Toast.LENGTH_LONG).show();
	}

	public void onClickShowMap(View view)
	{
		Intent intent = new Intent();
		intent.setClass(this, MapActivity.class);
		// Passes the trip ID under the key MapActivity is started with, then closes the menu.
		intent.putExtra("GetMapTrip_ID", mTrip_ID);
		//sends this trip id to open the map
		this.startActivity(intent);
		this.finish();
	}
	
	public void onClickShowCheckList(View view)
	{
		Toast.makeText(this, R.string.Only_premium, Toast.LENGTH_LONG).show();
	}

	public void onClickShowGraph(View view)
	{
		Toast.makeText(this, R.string.Only_premium, Toast.LENGTH_LONG).show();		
	}

	
}
