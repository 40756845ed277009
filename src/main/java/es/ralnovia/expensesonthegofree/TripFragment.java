/*
 * Builds, in code, the views of one page of the add/edit trip screen: the trip name and comment, a
 * month calendar for the trip dates, the trip's currencies with budgets and rates, or the people
 * on the trip. newInstance stores the page number, onCreate restores it and measures the screen,
 * and onCreateView maps it to a page code and pulls that page's current data from static getters
 * on AddEditTrip before filling a scrolling column. Nothing here changes trip data itself: taps
 * and typed budgets go to the OnRemoveAddBudgetDateListener that onAttach takes from the host
 * activity, carrying the page code and a row index or timestamp read from the tapped view's tag.
 * On screens taller than 640 dp the name and calendar share one page, so page numbers map to only
 * three page codes.
 */
package es.ralnovia.expensesonthegofree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import es.ralnovia.expensesonthegofree.util.ExpConst;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Keeps only the page number, screen facts and the listener; every value shown on a page is
 * fetched again from AddEditTrip each time onCreateView runs, so a page shows fresh data only when
 * its view is rebuilt.
 */
public class TripFragment extends Fragment {
	/**
	 * Stays -1 unless newInstance sets it or onCreate reads it back from the saved content. On a
	 * small screen -1 falls to the default case and the page is empty; on a big screen any number
	 * other than 0 and 1 maps to the people page.
	 */
	int mPageNumber = -1;
	/**
	 * mContent holds the page number as decimal text; it is written to the saved state under this
	 * key and parsed back in onCreate, so a re-created fragment builds the same page.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private String mContent = "???";

	/**
	 * Sizes are passed to setTextSize(float), which reads them as scaled pixels (sp), so they
	 * follow the user's font scale.
	 */
	private static final int TITLE_TEXT_SIZE = 22; 
	private static final int TEXT_SIZE = 20; 
	private static final int CAL_TEXT_SIZE = 18; 
	private static final int SMALL_TEXT_SIZE = 14; 
	/**
	 * 24*60*60*1000 = 86,400,000 ms; calendar cells are stepped by this amount from a noon anchor.
	 */
	private static final long DAY_IN_MILLIS=24*60*60*1000;	// day in milliseconds

	private static final int WEEKS_DAY=7; // 7 days in a week
	
	/**
	 * Set once in onCreate from the screen height in dp; onCreateView reads it to choose the page
	 * layout.
	 */
	private boolean mIsBigScreen=false;

	private OnRemoveAddBudgetDateListener mRemoveAddBudgetDateListener;

	/**
	 * The page actually built and the code sent with every listener callback; derived from
	 * mPageNumber at the start of onCreateView.
	 */
	private int mPageCode=-1; // change when big screen

	/**
	 * Set in onCreate and used to build every view, so view building depends on onCreate having
	 * run first, which the fragment lifecycle provides.
	 */
	private Context mCtxt;
	/**
	 * Pixels per dp: at density 2.0, 10 dp becomes 20 px in populateSuggestions and 5 dp becomes
	 * 10 px in the calendar title.
	 */
	private float mDensity;
	
	
	/**
	 * Callbacks to the host activity for the changes made in the trip pages.
	 *
	 */
	public interface OnRemoveAddBudgetDateListener
	{
		/**
		 * runningId is the currency row index; quantity is the parsed budget, or 0 when the text
		 * is empty or not a number.
		 */
		public void onAddBudget(int pageCode, int runningId, float quantity);
		/**
		 * runningId is the index of the row whose delete button was tapped, on the currencies or
		 * the people page.
		 */
		public void onRemoveCurrPeople(int pageCode, int runningId);
		/**
		 * runningId is the position in the suggestion list, not in the list already shown above
		 * it.
		 */
		public void onAddCurrPeople(int pageCode, int runningId);
		/**
		 * change names which value is set (start, end or displayed month); a longTime of 0 for
		 * start or end clears that date.
		 */
		public void onChangeGetTimeFromCalendar(int pageCode, long longTime, int change);
		/**
		 * Fired by the Add Rate button on the currencies page and by the email button on the
		 * people page; runningId is that row's index.
		 */
		public void onEmailCurrRateDialog(int pageCode, int runningId);
		
	}
	
	/**
	 * onAttach assigns the same field from the activity, so a callback set here before the
	 * fragment is attached is replaced at attach time.
	 */
	public void setOnRemoveAddBudgetDateListener(OnRemoveAddBudgetDateListener callback) {
		mRemoveAddBudgetDateListener=callback;

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Make sure that container activity implement the callback interface
		try {
			// A host activity that does not implement the interface fails here, at attach time,
			// rather than later on the first tap.
			mRemoveAddBudgetDateListener = (OnRemoveAddBudgetDateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}


	/**
	 * Both the number and its text form are set so onSaveInstanceState has a value to store; the
	 * returned fragment has no view until the framework calls onCreateView.
	 */
	public static TripFragment newInstance(int page) {
		TripFragment fragment = new TripFragment();
		fragment.mPageNumber=page;
		fragment.mContent=""+page;
		fragment.getTag();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a state saved by onSaveInstanceState holds the key; the stored text is parsed back
		// into the page number.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
			mPageNumber = Integer.parseInt(mContent);
		}
		mCtxt=getActivity();
		mDensity=getResources().getDisplayMetrics().density;
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 1280 px tall screen at density 2.0 is exactly 640 dp and stays small; the
		// test is strictly greater than.
		if (metrics.heightPixels / mDensity > 640) {	// taller than 640dp
			mIsBigScreen=true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the page number text so onCreate can rebuild the same page after re-creation.
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Scratch lists for the page data; each case refills the ones it needs from AddEditTrip.
		ArrayList<String> tmpEmailList=new ArrayList<String>();
		ArrayList<String> tmpStringList=new ArrayList<String>();
		ArrayList<Float> tmpFloatBudgetList =new ArrayList<Float>();
		ArrayList<Float> tmpFloatChangeList =new ArrayList<Float>();
		// Change the page code
		mPageCode=mPageNumber;
		// On small screens the page number is used unchanged as the page code, so it must equal
		// one of the ExpConst page constants handled in the switch below.
		if (mIsBigScreen) { // Big screen: name and calendar share the first page
			if (mPageNumber==0) { // name, comment and calendar=4
				mPageCode=ExpConst.ADDTRIPTAB_NAME_TIME; 
			} else if (mPageNumber==1) { // currencies=2
				mPageCode=ExpConst.ADDTRIPTAB_CURRBUDGETS;
			} else { // people=3
				mPageCode=ExpConst.ADDTRIPTAB_PEOPLE;
			}
		} 
		// View tree: layout holds a ScrollView, which takes a single child, so all page content
		// goes into the inner vertical layout4Scroll.
		LinearLayout layout=new LinearLayout(mCtxt);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setOrientation(LinearLayout.VERTICAL);

		ScrollView scrollLayout=new ScrollView(mCtxt);
		scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout layout4Scroll=new LinearLayout(mCtxt);
		layout4Scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout4Scroll.setGravity(Gravity.CENTER_HORIZONTAL);
		layout4Scroll.setOrientation(LinearLayout.VERTICAL);

		// Each case adds its content to layout4Scroll and then nests it; a page code that matches
		// no case returns the empty outer layout.
		switch(mPageCode) {
		case ExpConst.ADDTRIPTAB_NAME: // Name of the trip and Description
			TextView textTitle1=new TextView(mCtxt); 
			textTitle1.setClickable(false);
			textTitle1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			textTitle1.setFocusable(false);
			textTitle1.setTextSize(TITLE_TEXT_SIZE);
			textTitle1.setText(getResources().getString(R.string.Name_Of_The_Trip));
			layout4Scroll.setGravity(Gravity.CENTER);
			layout4Scroll.addView(textTitle1);

			// Current name for this page, filled into the field below; no text listener is
			// attached, so the view id is the only handle this class gives on what the user types.
			String tripName=AddEditTrip.getTripNameFromParent(mPageCode);

			EditText tripNameEditText=new EditText(mCtxt);
			// Small-screen name field id; the combined big-screen page uses a separate id so the
			// two fields never share one.
			tripNameEditText.setId(ExpConst.ADDTRIPEDITTEXTNAME_ID);

			LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);															     
			// Margins are raw pixels, not dp.
			editTextParams.setMargins(20,5,20,5);

			tripNameEditText.setText(tripName);
			tripNameEditText.setTextSize(TEXT_SIZE);
			tripNameEditText.setEms(10);
			tripNameEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			tripNameEditText.setBackgroundResource(R.drawable.round_edittext);

			layout4Scroll.addView(tripNameEditText,editTextParams);

			TextView textComment=new TextView(mCtxt);
			textComment.setClickable(false);
			textComment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			textComment.setCursorVisible(false);
			textComment.setFocusable(false);
			textComment.setText(getResources().getString(R.string.Comment));
			textComment.setTextSize(TITLE_TEXT_SIZE);
			layout4Scroll.addView(textComment);

			String tripComment=AddEditTrip.getTripCommentFromParent(mPageCode);

			EditText tripCommentEditText=new EditText(mCtxt);
			tripCommentEditText.setId(ExpConst.ADDTRIPEDITTEXTCOMMENT_ID);
			
			LinearLayout.LayoutParams editTextCParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);															     
			editTextCParams.setMargins(20,5,20,5);

			tripCommentEditText.setText(tripComment);
			tripCommentEditText.setTextSize(TEXT_SIZE);
			tripCommentEditText.setLines(3);
			tripCommentEditText.setEms(10);
			tripCommentEditText.setBackgroundResource(R.drawable.round_edittext);
			tripCommentEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			tripCommentEditText.setHint(getResources().getString(R.string.DescriptionTrip));
			layout4Scroll.addView(tripCommentEditText,editTextCParams);
			scrollLayout.addView(layout4Scroll);
			layout.addView(scrollLayout);

			break;
		case ExpConst.ADDTRIPTAB_TIME: // Calendar dates

			// Start, end and displayed-month timestamps in milliseconds, all fetched for this page
			// code; the body marks the start to end range and draws the displayed month.
			long startTime=AddEditTrip.getLongTimeStamp(mPageCode,ExpConst.FRAGMET_REQUEST_STARTTIME);
			long endTime=AddEditTrip.getLongTimeStamp(mPageCode,ExpConst.FRAGMET_REQUEST_ENDTIME);
			long displayTime=AddEditTrip.getLongTimeStamp(mPageCode,ExpConst.FRAGMET_REQUEST_DISPLAYTIME);

			// Title goes first so the month switcher sits above the grid.
			populateTheCalendarTitle(layout4Scroll,displayTime);
			populateTheCalendarBody(layout4Scroll,startTime, endTime, displayTime);

			scrollLayout.addView(layout4Scroll);
			layout.addView(scrollLayout);

			break;

		case ExpConst.ADDTRIPTAB_CURRBUDGETS: // currencies

			// Three parallel lists: currency names, budgets and exchange rates, matched by index;
			// populateCurrBudgetsList reads all three at the same position.
			tmpStringList=AddEditTrip.getStringListFromParent(mPageCode,false, false);
			tmpFloatBudgetList=AddEditTrip.getFloatListFromParent(mPageCode,true);
			tmpFloatChangeList=AddEditTrip.getFloatListFromParent(mPageCode,false);

			populateCurrBudgetsList(tmpStringList, tmpFloatBudgetList, tmpFloatChangeList, layout4Scroll);
			populateSuggestions(layout4Scroll);

			scrollLayout.addView(layout4Scroll);
			layout.addView(scrollLayout);

			break;

		case ExpConst.ADDTRIPTAB_PEOPLE: // People
			// Email list and name list are parallel, one entry per person at the same index.
			tmpEmailList=AddEditTrip.getStringListFromParent(mPageCode,false, true);
			tmpStringList=AddEditTrip.getStringListFromParent(mPageCode,false, false);
			tmpFloatChangeList.clear();
			tmpFloatBudgetList.clear();

			populatePeopleList(tmpStringList, tmpEmailList, layout4Scroll);
			populateSuggestions(layout4Scroll);

			scrollLayout.addView(layout4Scroll);
			layout.addView(scrollLayout);
			break;
		case ExpConst.ADDTRIPTAB_NAME_TIME: // name, comment and calendar

			TextView textTitle=new TextView(mCtxt); 
			textTitle.setClickable(false);
			textTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			textTitle.setFocusable(false);
			textTitle.setTextSize(TITLE_TEXT_SIZE);
			textTitle.setText(getResources().getString(R.string.Name_Of_The_Trip));
			layout4Scroll.setGravity(Gravity.CENTER);
			layout4Scroll.addView(textTitle);

			// Read with the small-screen name page code so this combined page shows the same
			// stored name as that page.
			String tripName1=AddEditTrip.getTripNameFromParent(ExpConst.ADDTRIPTAB_NAME);

			EditText tripNameEditText1=new EditText(mCtxt);
			// Separate ids for the big-screen name and comment fields keep them distinct from the
			// small-screen fields.
			tripNameEditText1.setId(ExpConst.ADDTRIPEDITTEXTNAME_ID2);

			LinearLayout.LayoutParams editTextParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);															     
			editTextParams1.setMargins(20,5,20,5);

			tripNameEditText1.setText(tripName1);
			tripNameEditText1.setTextSize(TEXT_SIZE);
			tripNameEditText1.setEms(10);
			tripNameEditText1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			tripNameEditText1.setBackgroundResource(R.drawable.round_edittext);

			layout4Scroll.addView(tripNameEditText1,editTextParams1);

			TextView textComment1=new TextView(mCtxt);
			textComment1.setClickable(false);
			textComment1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			textComment1.setCursorVisible(false);
			textComment1.setFocusable(false);
			textComment1.setText(getResources().getString(R.string.Comment));
			textComment1.setTextSize(TITLE_TEXT_SIZE);
			layout4Scroll.addView(textComment1);

			String tripComment1=AddEditTrip.getTripCommentFromParent(ExpConst.ADDTRIPTAB_NAME);

			EditText tripCommentEditText1=new EditText(mCtxt);
			tripCommentEditText1.setId(ExpConst.ADDTRIPEDITTEXTCOMMENT_ID2);
			
			LinearLayout.LayoutParams editTextCParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);															     
			editTextCParams1.setMargins(20,5,20,5);

			tripCommentEditText1.setText(tripComment1);
			tripCommentEditText1.setTextSize(TEXT_SIZE);
			tripCommentEditText1.setLines(3);
			tripCommentEditText1.setEms(10);
			tripCommentEditText1.setBackgroundResource(R.drawable.round_edittext);
			tripCommentEditText1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			tripCommentEditText1.setHint(getResources().getString(R.string.DescriptionTrip));
			layout4Scroll.addView(tripCommentEditText1,editTextCParams1);

			// gap
			LinearLayout gaplayout=new LinearLayout(mCtxt);
			// Fixed 120 px spacer between the comment field and the calendar.
			LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 120);																		
			gaplayout.setLayoutParams(gapParams);
			gaplayout.setOrientation(LinearLayout.VERTICAL);
			layout4Scroll.addView(gaplayout);

			// we insert the calendar of page 1
			long startTime1=AddEditTrip.getLongTimeStamp(ExpConst.ADDTRIPTAB_TIME,ExpConst.FRAGMET_REQUEST_STARTTIME);
			// Dates are read with the time page code, so the calendar shown here is the same data
			// as on the small-screen calendar page.
			long endTime1=AddEditTrip.getLongTimeStamp(ExpConst.ADDTRIPTAB_TIME,ExpConst.FRAGMET_REQUEST_ENDTIME);
			long displayTime1=AddEditTrip.getLongTimeStamp(ExpConst.ADDTRIPTAB_TIME,ExpConst.FRAGMET_REQUEST_DISPLAYTIME);

			populateTheCalendarTitle(layout4Scroll,displayTime1);
			populateTheCalendarBody(layout4Scroll,startTime1, endTime1, displayTime1);

			scrollLayout.addView(layout4Scroll);
			layout.addView(scrollLayout);

			break;

		default: // may never reach this one, but implement anyway.
			break;
		}


		// Built fresh on each call; no view is kept in a field, so the page is redrawn only by
		// rebuilding it.
		return layout;
	}

	/**
	 * Adds one block per currency: name, budget field and delete button in a row, then an optional
	 * second line with the rate, a loading spinner or an Add Rate button, then a 1 px separator.
	 * floatBudgetList and floatChangeList must have at least as many entries as stringList, since
	 * each is read at every row index.
	 */
	private void populateCurrBudgetsList(ArrayList<String> stringList, ArrayList<Float> floatBudgetList, ArrayList<Float> floatChangeList,
			LinearLayout layout) {
		// Reference currency for the rate text; a row for this currency shows no rate line.
		String refCurrency=AddEditTrip.getStringFromParent(mPageCode);
		LayoutParams par, parEditText, parLayout, parButton, horiPar, sepPar;

		// An empty list adds no rows; a single row keeps its delete button hidden.
		int nData=stringList.size();
		LinearLayout[] lay=new LinearLayout[nData];
		LinearLayout[] horiLay=new LinearLayout[nData];
		LinearLayout[] separaLay=new LinearLayout[nData];
		TextView text[]=new TextView[nData];
		TextView textRef[]=new TextView[nData];
		ProgressBar progress[]=new ProgressBar[nData];
		EditText edit[]=new EditText[nData];
		ImageButton removeButton[]=new ImageButton[nData];
		Button dialogButton[]=new Button[nData];

		par=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		par.setMargins(10,0,5,0);

		parButton=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		parButton.setMargins(2,0,5,0);

		parLayout=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		parLayout.setMargins(0,5,0,5);

		horiPar=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		horiPar.setMargins(0,1,0,1);

		parEditText=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		parEditText.setMargins(25,0,10,0);
		// Weight 0.4 lets the field take the spare width of the horizontal row.
		parEditText.weight=0.4f; // 40% of the whole row

		sepPar=new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		sepPar.setMargins(5,0,5,0);

		// Shared by all rows: the tapped button's tag holds its row index as text, parsed back
		// here.
		OnClickListener removeListener = new OnClickListener() {
			public void onClick(View v){
				String tag=v.getTag().toString();
				int position=Integer.parseInt(tag);
				mRemoveAddBudgetDateListener.onRemoveCurrPeople(mPageCode,position);
			}
		};


		// Same tag scheme as removeListener, but asks the host to open the rate dialog for that
		// row.
		OnClickListener dialogListener = new OnClickListener() {
			public void onClick(View v){
				String tag=v.getTag().toString();
				int position=Integer.parseInt(tag);
				mRemoveAddBudgetDateListener.onEmailCurrRateDialog(mPageCode,position);
			}
		};


		for (int i=0; i<nData;i++) {
			lay[i]=new LinearLayout(mCtxt);
			lay[i].setLayoutParams(parLayout);
			lay[i].setGravity(Gravity.LEFT);
			lay[i].setBackgroundResource(R.color.blanco_muyt);
			lay[i].setOrientation(LinearLayout.VERTICAL);

			LinearLayout subLay=new LinearLayout(mCtxt);
			subLay.setLayoutParams(parLayout);
			subLay.setGravity(Gravity.CENTER_VERTICAL);
			subLay.setOrientation(LinearLayout.HORIZONTAL);

			// separation layout
			separaLay[i]=new LinearLayout(mCtxt);
			separaLay[i].setLayoutParams(sepPar);
			separaLay[i].setGravity(Gravity.CENTER_HORIZONTAL);
			separaLay[i].setBackgroundResource(R.color.layout_separation);

			text[i]=new TextView(mCtxt);
			text[i].setLayoutParams(par);
			text[i].setGravity(Gravity.CENTER_VERTICAL);
			text[i].setText(stringList.get(i));
			text[i].setTextSize(TITLE_TEXT_SIZE);

			// add the budget QUANTITY...first edit text
			edit[i]=new EditText(mCtxt);
			edit[i].setLayoutParams(parEditText);
			edit[i].setHint(getResources().getString(R.string.Insert_Budget));
			edit[i].setTextSize(TEXT_SIZE);
			edit[i].setBackgroundResource(R.drawable.edit_text_holo_light);
			edit[i].setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Budget and rate for this row, matched by index to the currency name.
			float value=floatBudgetList.get(i);
			float change=floatChangeList.get(i);

			// budget shown with up to three decimal digits
			String inText="";
			if (value>0){
				int mantisa1=0;
				int mantisa2=0;
				int mantisa3=0;
				int mantisaDigits=0;
				// Rounded once to thousandths, then cut into its integer part and three digits.
				long thousandths=Math.round(value*1000.0);
				int entero=(int) (thousandths/1000);
				mantisa1=(int) (thousandths/100%10);
				mantisa2=(int) (thousandths/10%10);
				mantisa3=(int) (thousandths%10);
				// The last non-zero digit sets how many digits print, so trailing zeros drop and
				// inner zeros stay: 12.5 gives 12500, digits 5,0,0, text "12.5"; 3.05 gives 3050,
				// digits 0,5,0, text "3.05"; 7.0 gives "7".
				if (mantisa1>0) mantisaDigits=1;
				if (mantisa2>0) mantisaDigits=2;
				if (mantisa3>0) mantisaDigits=3;

				inText=""+entero;
				if (mantisaDigits>0) {
					inText+="."+mantisa1;
					if (mantisaDigits>1) {
						inText+=""+mantisa2;
						if (mantisaDigits>2) {
							inText+=""+mantisa3;								
						}
					}
				}
				// Right-aligned when a positive budget shows; left when empty so the hint text
				// starts at the left.
				edit[i].setGravity(Gravity.RIGHT);
			} else {
				edit[i].setGravity(Gravity.LEFT);
			}
			edit[i].setText(inText);
			// Copied to a final local so the watcher created in this iteration keeps its own row
			// index.
			final int index=i;
			TextWatcher watchEdit = new TextWatcher(){
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					// Examples: "12.5" sends 12.5, "3." sends 3.0, "" or "12," fail to parse and
					// send 0, so clearing the field reports a zero budget.
					float quantity=0; 
					try {
						quantity=Float.parseFloat(s.toString()); // try parsing 
					} catch(Exception e) {
						// not a number, the budget is sent as 0
					}
					int i=index;
					mRemoveAddBudgetDateListener.onAddBudget(mPageCode,i,quantity); // send to host the text
					// Same alignment rule as when the field is first filled.
					if (quantity>0) {
						edit[index].setGravity(Gravity.RIGHT);
					} else {
						edit[index].setGravity(Gravity.LEFT);
					}
				}
				@Override
				public void afterTextChanged(Editable s) {}
			};

			// Added after setText, so filling in the stored budget does not report it back to the
			// host; each later keystroke does.
			edit[i].addTextChangedListener(watchEdit);


			removeButton[i]=new ImageButton(mCtxt);
			removeButton[i].setLayoutParams(parButton);
			removeButton[i].setFocusable(false);
			// Row index as text, read back by removeListener.
			removeButton[i].setTag(""+i);
			removeButton[i].setImageResource(R.drawable.ic_small_delete);
			removeButton[i].setBackgroundResource(R.drawable.button_background);
			removeButton[i].setOnClickListener(removeListener);

			// If there is only one element we keep it, but we hide the delete button.
			if (nData==1) removeButton[i].setVisibility(View.INVISIBLE);

			// put them together
			subLay.addView(text[i]);
			// This method is only called from the currencies case, where this check holds, so the
			// field is added on every row built here.
			if (mPageCode==ExpConst.ADDTRIPTAB_CURRBUDGETS)	subLay.addView(edit[i]);
			subLay.addView(removeButton[i]);

			// Add to main layout
			lay[i].addView(subLay);

			// Add horizontal layout for the push button
			horiLay[i]=new LinearLayout(mCtxt);
			horiLay[i].setLayoutParams(horiPar);
			horiLay[i].setGravity(Gravity.LEFT);
			horiLay[i].setOrientation(LinearLayout.HORIZONTAL);

			textRef[i]=new TextView(mCtxt);
			textRef[i].setClickable(false);
			textRef[i].setLayoutParams(par);
			textRef[i].setGravity(Gravity.CENTER_VERTICAL);
			textRef[i].setCursorVisible(false);
			textRef[i].setFocusable(false);
			textRef[i].setTextSize(SMALL_TEXT_SIZE);

			// add the dialog button
			dialogButton[i]=new Button(mCtxt);
			dialogButton[i].setClickable(true);
			dialogButton[i].setFocusable(false);
			dialogButton[i].setTag(""+i);
			dialogButton[i].setLayoutParams(par);
			dialogButton[i].setBackgroundResource(R.drawable.pastel_blue_button);
			dialogButton[i].setText(R.string.Add_Rate);
			dialogButton[i].setTextSize(SMALL_TEXT_SIZE);
			dialogButton[i].setOnClickListener(dialogListener);


			// Example: reference EUR, rate 1.1, row USD gives "1 EUR = 1.1 USD". Rates between -20
			// and 0, or any rate on the reference currency row, add no second line.
			if (change>0 && !(refCurrency.equals(stringList.get(i)))) {
				String s="1 "+refCurrency+" = "+change+" "+stringList.get(i);

				textRef[i].setText(s);
				lay[i].addView(textRef[i]);
			} else {
				if (change<-50) { // rate still loading
					progress[i]=new ProgressBar(mCtxt);	
					progress[i].setClickable(false);
					// Spinner size is 40 by 40 raw pixels.
					progress[i].setLayoutParams(new LinearLayout.LayoutParams(40, 40));
					horiLay[i].addView(progress[i]);
					lay[i].addView(horiLay[i]);
				} else if (change<-20) { // no rate, we add a button so that the user can set it						

					// The button tag is the row index, so dialogListener asks the host for this
					// row's rate dialog.
					horiLay[i].addView(dialogButton[i]);
					lay[i].addView(horiLay[i]);
				}

			}
			// add to main layout
			lay[i].addView(separaLay[i]);
			// Rows are appended in list order, so the row index in each tag matches the position
			// in stringList.
			layout.addView(lay[i]);
		}	
	}

	/**
	 * Adds one block per person: name and delete button in a row, an email button below, then a 1
	 * px separator. stringEmailList must have an entry for each name, as it is read at every
	 * index.
	 */
	private void populatePeopleList(ArrayList<String> stringList, ArrayList<String> stringEmailList, LinearLayout layout) {
		LayoutParams parPeopleText, parButton, parDialog, parLayout, horiPar, sepPar;
		int nData=stringList.size();
		LinearLayout[] lay=new LinearLayout[nData];
		LinearLayout[] horiLay=new LinearLayout[nData];
		LinearLayout[] separaLay=new LinearLayout[nData];
		TextView mainText[]=new TextView[nData];
		ImageButton removeButton[]=new ImageButton[nData]; 
		Button dialogButton[]=new Button[nData];

		// Weight 1 lets the name take the spare width, pushing the delete button to the row's
		// right end.
		parPeopleText=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
		parPeopleText.setMargins(10,10,5,2);

		parButton=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		parButton.setMargins(2,0,5,0);

		parDialog=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parDialog.setMargins(10,2,5,2);

		parLayout=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		parLayout.setMargins(0,5,0,5);

		horiPar=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		horiPar.setMargins(0,1,0,1);
		
		sepPar=new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		sepPar.setMargins(5,0,5,0);

		// Same tag-to-index scheme as on the currencies page; the page code sent here is the
		// people page's.
		OnClickListener removeListener = new OnClickListener() {
			public void onClick(View v){
				String tag=v.getTag().toString();
				int position=Integer.parseInt(tag);
				mRemoveAddBudgetDateListener.onRemoveCurrPeople(mPageCode,position);
			}
		};

		OnClickListener dialogListener = new OnClickListener() {
			public void onClick(View v){
				String tag=v.getTag().toString();
				int position=Integer.parseInt(tag);
				mRemoveAddBudgetDateListener.onEmailCurrRateDialog(mPageCode,position);
			}
		};

		// for each person
		for (int i=0; i<nData;i++) {	// for each person...

			lay[i]=new LinearLayout(mCtxt);
			lay[i].setLayoutParams(parLayout);
			lay[i].setGravity(Gravity.LEFT);
			lay[i].setBackgroundResource(R.color.blanco_muyt);
			lay[i].setOrientation(LinearLayout.VERTICAL);

			LinearLayout subLay=new LinearLayout(mCtxt);
			subLay.setLayoutParams(parLayout);
			subLay.setGravity(Gravity.CENTER_VERTICAL);
			subLay.setOrientation(LinearLayout.HORIZONTAL);

			// separation layout
			separaLay[i]=new LinearLayout(mCtxt);
			separaLay[i].setLayoutParams(sepPar);
			separaLay[i].setGravity(Gravity.CENTER_HORIZONTAL);
			separaLay[i].setBackgroundResource(R.color.layout_separation);

			mainText[i]=new TextView(mCtxt);
			mainText[i].setGravity(Gravity.CENTER_VERTICAL);
			mainText[i].setText(stringList.get(i));
			mainText[i].setTextSize(TITLE_TEXT_SIZE);
			mainText[i].setLayoutParams(parPeopleText);

			removeButton[i]=new ImageButton(mCtxt);
			removeButton[i].setLayoutParams(parButton);
			removeButton[i].setFocusable(false);
			removeButton[i].setTag(""+i);
			removeButton[i].setImageResource(R.drawable.ic_small_delete);
			removeButton[i].setBackgroundResource(R.drawable.button_background);
			removeButton[i].setOnClickListener(removeListener);

			// If there is only one element we keep it, but we hide the delete button.
			if (nData==1) removeButton[i].setVisibility(View.INVISIBLE);

			subLay.addView(mainText[i]);
			subLay.addView(removeButton[i]);

			// Add to main layout
			lay[i].addView(subLay);

			// Add horizontal layout for the push button
			horiLay[i]=new LinearLayout(mCtxt);
			horiLay[i].setLayoutParams(horiPar);
			horiLay[i].setGravity(Gravity.LEFT);
			horiLay[i].setOrientation(LinearLayout.HORIZONTAL);

			// add the dialog button
			String emailAccount=stringEmailList.get(i);
			// The marker "None" means no email is stored; the button then shows the Add email
			// prompt instead.
			if (emailAccount.equals("None")) {
				emailAccount=mCtxt.getResources().getString(R.string.Add_email);
			}

			dialogButton[i]=new Button(mCtxt);
			dialogButton[i].setClickable(true);
			dialogButton[i].setFocusable(false);
			dialogButton[i].setTag(""+i);
			dialogButton[i].setLayoutParams(parDialog);
			dialogButton[i].setBackgroundResource(R.drawable.pastel_blue_button);
			// The button shows the stored email itself, so tapping it reopens the dialog for that
			// person's address.
			dialogButton[i].setText(emailAccount);
			dialogButton[i].setTextSize(SMALL_TEXT_SIZE);
			dialogButton[i].setOnClickListener(dialogListener);
			
			horiLay[i].addView(dialogButton[i]); 

			lay[i].addView(horiLay[i]);

			// add to main layout
			lay[i].addView(separaLay[i]);
			layout.addView(lay[i]);
		}	
	}

	/**
	 * Appends a titled list of suggested items below the current list, two buttons per row;
	 * tapping one asks the host to add it. Both the currencies and people pages call it, and
	 * mPageCode tells the host which list the suggestion belongs to.
	 */
	private void populateSuggestions(LinearLayout lay) {
		LayoutParams parLayout;
		String addString;
		Button[] suggestionButton;
		LinearLayout[] horiSugLay; 

		// The first flag selects the suggestion list rather than the current one; the second flag
		// is false here, unlike the people email request.
		ArrayList<String> suggestionList=AddEditTrip.getStringListFromParent(mPageCode,true, false);
		int size=suggestionList.size();
		if (size!=0) { // no suggestions, nothing to show
			// Row layouts: index 0 holds the title, later ones hold button pairs; size+1 slots
			// cover the 1 + size/2 layouts made, e.g. 3 suggestions use indexes 0 to 2.
			suggestionButton=new Button[size]; // one button per suggestion
			horiSugLay=new LinearLayout[size+1]; // we arrange them by two, so we need two layouts (see below) and a first one for the tittle

			OnClickListener addListener = new OnClickListener() {
				public void onClick(View v){
					String tag=v.getTag().toString();	// position in the suggestion list
					int position=Integer.parseInt(tag); 
					mRemoveAddBudgetDateListener.onAddCurrPeople(mPageCode,position);
				}
			};


			// Density-scaled spacing: at density 1.5, dp_10 is 15 px, dp_40 is 60 px and dp_5 is 7
			// px after integer truncation.
			int dp_10=(int) (10*mDensity); // 10
			int dp_40=4*dp_10; // 40
			int dp_5=dp_10/2; // 5
			int halfScreenSize;
			DisplayMetrics metrics = mCtxt.getResources().getDisplayMetrics();
			// Each button is half of the screen width less 10 px, so two share a row.
			halfScreenSize=(metrics.widthPixels-10)/2; // 2 buttons per row

			LayoutParams suggestButton=new LayoutParams(halfScreenSize, LayoutParams.WRAP_CONTENT);
			suggestButton.setMargins(5, 0, 5, 0); // left and right

			LayoutParams textView=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textView.setMargins(0,dp_40,0,5);

			parLayout=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			parLayout.setMargins(0,dp_10,0,0);

			// k is the current row layout; parimpar counts buttons placed in it, 0 or 1.
			int k=0; int parimpar=0;
			horiSugLay[k]=new LinearLayout(mCtxt);
			horiSugLay[k].setLayoutParams(parLayout); // just to have some space between the local currency and the suggestions
			horiSugLay[k].setGravity(Gravity.LEFT);						
			horiSugLay[k].setOrientation(LinearLayout.HORIZONTAL);
			lay.addView(horiSugLay[k]);

			TextView textSuggest=new TextView(mCtxt); // title with an icon on the left
			textSuggest.setLayoutParams(textView);
			textSuggest.setTextSize(CAL_TEXT_SIZE);
			textSuggest.setText(getResources().getString(R.string.Suggestion));
			textSuggest.setTextColor(getResources().getColor(R.color.suggestion_title));
			textSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tiny_suggestion_light, 0, 0, 0);
			textSuggest.setCompoundDrawablePadding(dp_5);
			horiSugLay[k].addView(textSuggest);

			// First button row, which shares the title row's params and its dp_10 top margin.
			k++; // create layout for two buttons at a time 
			horiSugLay[k]=new LinearLayout(mCtxt);
			horiSugLay[k].setLayoutParams(parLayout); // just to have some space between the local currency and the suggestions
			horiSugLay[k].setGravity(Gravity.LEFT);						
			horiSugLay[k].setOrientation(LinearLayout.HORIZONTAL);
			lay.addView(horiSugLay[k]);


			// Button label prefix, followed by the suggested item's text.
			addString=mCtxt.getResources().getString(R.string.Add)+" ";

			for (int j=0;j<size;j++) { // for each suggestion...

				suggestionButton[j]=new Button(mCtxt);
				suggestionButton[j].setLayoutParams(suggestButton);
				suggestionButton[j].setFocusable(false);
				suggestionButton[j].setText(addString+suggestionList.get(j));
				// Tag is the index in the suggestion list, which addListener sends to the host.
				suggestionButton[j].setTag(""+j);
				suggestionButton[j].setGravity(Gravity.CENTER);
				suggestionButton[j].setTextSize(TEXT_SIZE); 
				suggestionButton[j].setTextColor(getResources().getColor(R.color.suggestion_text));
				suggestionButton[j].setBackgroundResource(R.drawable.suggestion_button);
				suggestionButton[j].setOnClickListener(addListener);
				suggestionButton[j].setGravity(Gravity.LEFT);						

				horiSugLay[k].addView(suggestionButton[j]);

				parimpar++;
				// After every second button a new row opens: 3 suggestions give rows {0,1} and
				// {2}; 4 give {0,1}, {2,3} and a trailing empty row.
				if (parimpar==2) {
					parimpar=0;
					k++; // for more than two buttons, create a new layout
					// Later rows get fresh params with a 5 px top margin instead of dp_10.
					parLayout=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					parLayout.setMargins(0,5,0,0);
					horiSugLay[k]=new LinearLayout(mCtxt);
					horiSugLay[k].setLayoutParams(parLayout); // just to have some space between the local currency and the suggestions
					horiSugLay[k].setGravity(Gravity.LEFT);						
					horiSugLay[k].setOrientation(LinearLayout.HORIZONTAL);
					lay.addView(horiSugLay[k]);
				}

			}
		}
	}

	/**
	 * Adds the month header: a previous-month button, the month and year, and a next-month button,
	 * whose tags carry the timestamps one month before and after displayTime.
	 */
	private void populateTheCalendarTitle(LinearLayout lay, long displayTime) {
		LinearLayout layoutHori=new LinearLayout(mCtxt);
		layoutHori.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutHori.setGravity(Gravity.CENTER);
		layoutHori.setOrientation(LinearLayout.HORIZONTAL);

		// time
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(displayTime);

		// prev and next month tags
		cal.add(Calendar.MONTH, 1);
		// Calendar.add clamps the day to the shorter month: from 31 January, +1 month gives 28 or
		// 29 February and -2 from there gives a date in late December, so the tags keep the month
		// but not always the day.
		String nextMonthTag=""+cal.getTimeInMillis();
		cal.add(Calendar.MONTH, -2);
		// Adding one month back returns to the displayed month and year, which is all the title
		// reads, even if the day was clamped.
		String prevMonthTag=""+cal.getTimeInMillis();
		// restore
		cal.add(Calendar.MONTH, 1);


		// "MMM" gives the short month name in the device's default locale.
		SimpleDateFormat df=new SimpleDateFormat("MMM");

		LayoutParams par, parButtons;

		int dp_5=(int) (5*mDensity);
		par=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f); // width control
		par.setMargins(dp_5,dp_5,dp_5,dp_5);

		parButtons=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		parButtons.setMargins(dp_5,dp_5,dp_5,dp_5);

		// Both buttons share this listener; each one's tag is the timestamp of the month to show
		// next.
		OnClickListener buttonChangeMonthListener = new OnClickListener() {
			public void onClick(View v){
				String tag=v.getTag().toString();
				long nextDisplayTime=Long.parseLong(tag);
				// Month changes always go to the time page, even when the calendar is on the
				// big-screen name and time page.
				mRemoveAddBudgetDateListener.onChangeGetTimeFromCalendar(ExpConst.ADDTRIPTAB_TIME,nextDisplayTime, ExpConst.FRAGMET_REQUEST_DISPLAYTIME);
			}
		};		
		// button to go to previous page
		ImageButton buttonPrev=new ImageButton(mCtxt);
		buttonPrev.setLayoutParams(parButtons);
		buttonPrev.setBackgroundResource(R.drawable.button_background);
		buttonPrev.setFocusable(false);
		// setOnClickListener makes the view clickable, so this button needs no separate
		// setClickable call.
		buttonPrev.setOnClickListener(buttonChangeMonthListener);

		// button to go to next page
		ImageButton buttonNext=new ImageButton(mCtxt);
		buttonNext.setLayoutParams(parButtons);
		buttonNext.setBackgroundResource(R.drawable.button_background);
		buttonNext.setClickable(true);
		buttonNext.setFocusable(false);
		buttonNext.setOnClickListener(buttonChangeMonthListener);

		buttonPrev.setImageResource(R.drawable.ic_notification_prev_month);
		buttonPrev.setTag(prevMonthTag);
		buttonNext.setImageResource(R.drawable.ic_notification_next_month);
		buttonNext.setTag(nextMonthTag);

		TextView timingTitle=new TextView(mCtxt);
		timingTitle.setLayoutParams(par);
		timingTitle.setGravity(Gravity.CENTER);
		// Example: a displayTime in March 2024 shows " Mar   2024 " in an English locale.
		timingTitle.setText(" "+df.format(cal.getTime())+"   "+cal.get(Calendar.YEAR)+" ");
		timingTitle.setTextSize(TITLE_TEXT_SIZE);

		// populate the horizontal layout
		layoutHori.addView(buttonPrev);
		layoutHori.addView(timingTitle);
		layoutHori.addView(buttonNext);

		lay.addView(layoutHori);


	}

	// month grid; tapping a day sets the start or the end of the trip
	private void populateTheCalendarBody(LinearLayout lay, long startTime, long endTime, long displayTime) {
		TableLayout tableCalendar;
		TableRow weekRow, weekRowNumber[]; 
		TableLayout.LayoutParams tableParams;
		TableRow.LayoutParams rowParams;


		// The first weekday is always read for the time page, whatever page draws the calendar.
		int firstDay=AddEditTrip.getFirstDayFromParent(ExpConst.ADDTRIPTAB_TIME);
		// Final copies so the click listener below can compare taps against the dates shown when
		// the grid was built.
		final long start=startTime;
		final long end=endTime;

		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(displayTime);

		// Separate calendar used only to find the previous month's day count.
		Calendar prevCal = new GregorianCalendar();
		prevCal.setTimeInMillis(displayTime);


		cal.set (Calendar.DAY_OF_MONTH, 1);
		// Anchoring at noon keeps each 24-hour step below on its intended date even across a 23-
		// or 25-hour day.
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.setFirstDayOfWeek(firstDay);
		// Every week that holds a day of the month is a row, however few days it has.
		cal.setMinimalDaysInFirstWeek(1);

		// Column of the 1st: with Monday first and the 1st on a Sunday, 1 - 2 = -1, corrected to
		// 6, the last column.
		int startDay = cal.get(Calendar.DAY_OF_WEEK)-cal.getFirstDayOfWeek();
		if (startDay<0) startDay=6; // if negative

		int nTotalDaysinMonth=cal.getActualMaximum(Calendar.DATE); 
		// Rows needed for this month with the first weekday set above, between 4 and 6; the grid
		// has rows times 7 cells.
		int nTotalRows=cal.getActualMaximum(Calendar.WEEK_OF_MONTH);

		// On a lenient calendar day 0 is the previous month's last day and -1 is the one before
		// it, so after a 31-day month this gives 30.
		prevCal.set(Calendar.DAY_OF_MONTH,-1);
		int nPrevMonthDay=prevCal.get(Calendar.DAY_OF_MONTH);

		int trueNumberCells=nTotalRows*WEEKS_DAY;
		int[] numberInCells=new int[trueNumberCells];
		long[] dateTimeInCells=new long[trueNumberCells];
		TextView[] cellDay=new TextView[trueNumberCells];
		weekRowNumber=new TableRow[nTotalRows]; // prepare to hold the layouts
		int cellIndex=0;


		// Moves the anchor back to the date of the grid's first cell, still at noon.
		cal.add(Calendar.DAY_OF_MONTH, startDay*(-1)); // set the first cell well set just before the first day
		long dateTimeWalker=cal.getTimeInMillis();

		if (startDay!=0) { // if the first day of week is not the starting day, then something from previous month is displayed
			for (cellIndex=0; cellIndex<startDay; cellIndex++) {
				// With nPrevMonthDay 30 and startDay 3, cells 0 to 2 get 29, 30 and 31; the +2
				// undoes the -1 above and the zero-based index.
				numberInCells[cellIndex]=nPrevMonthDay-startDay+cellIndex+2; // shift to begin by one, and then advance
				dateTimeInCells[cellIndex]=dateTimeWalker;
				dateTimeWalker+=DAY_IN_MILLIS;
			}
		}
		for (int i=1; i<=nTotalDaysinMonth;i++) {
			numberInCells[cellIndex]=i;
			dateTimeInCells[cellIndex]=dateTimeWalker;
			dateTimeWalker+=DAY_IN_MILLIS;
			cellIndex++;
		}
		// Remaining cells in the last row count up from 1 as the next month's days.
		for (int i=1;cellIndex<trueNumberCells; cellIndex++) {
			numberInCells[cellIndex]=i;
			dateTimeInCells[cellIndex]=dateTimeWalker;
			dateTimeWalker+=DAY_IN_MILLIS;
			i++;
		}

		// tapping the start or end day clears it, otherwise the closest one is moved
		OnClickListener buttonSetStartListener = new OnClickListener() {
			public void onClick(View v){
				String tag=v.getTag().toString();
				long timeStamp=Long.parseLong(tag);
				int changeOption;

				// Each cell's tag is its noon timestamp, so an exact match means the tapped day is
				// the current start or end.
				if (start == timeStamp) {
					timeStamp=0;
					changeOption=ExpConst.FRAGMET_REQUEST_STARTTIME;
				} else if (end == timeStamp) {
					timeStamp=0;
					changeOption=ExpConst.FRAGMET_REQUEST_ENDTIME;
				} else if (start<1000) { //start not set
					changeOption=ExpConst.FRAGMET_REQUEST_STARTTIME;
				} else if (end<1000) { //end not set
					changeOption=ExpConst.FRAGMET_REQUEST_ENDTIME;
				} else {
					// we set the closest one
					if (timeStamp-start < end-timeStamp) {
						// Ties go to the end: with start on the 10th and end on the 20th, tapping
						// the 12th (2 days vs 8) moves the start and tapping the 15th (5 vs 5)
						// moves the end.
						changeOption=ExpConst.FRAGMET_REQUEST_STARTTIME;
					} else {
						changeOption=ExpConst.FRAGMET_REQUEST_ENDTIME;					
					}
				}
				// Dates always belong to the time page.
				mRemoveAddBudgetDateListener.onChangeGetTimeFromCalendar(ExpConst.ADDTRIPTAB_TIME, timeStamp, changeOption);
			}
		};

		// First params set the table's own margins; a fresh zero-margin instance is then made for
		// the rows.
		tableParams=new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Common, reused rowParams
		rowParams=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);

		// first set the weeks starting column
		tableCalendar=new TableLayout(mCtxt);
		// Margins are raw pixels.
		tableParams.setMargins(3, 5, 3, 2);
		tableCalendar.setLayoutParams(tableParams);
		tableCalendar.setGravity(Gravity.CENTER_VERTICAL);
		tableParams=new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tableParams.setMargins(0, 0, 0, 0);
		weekRow=new TableRow(mCtxt);
		weekRow.setLayoutParams(tableParams);

		String[] weekdays;
		// Any first weekday other than Monday gets the Sunday-first header, so the labels match
		// the grid only for those two settings.
		if (cal.getFirstDayOfWeek()==Calendar.MONDAY) { // repetitive, we don't use List Array
			weekdays=new String[] {getResources().getString(R.string.Mon),getResources().getString(R.string.Tue),
					getResources().getString(R.string.Wed),getResources().getString(R.string.Thu),
					getResources().getString(R.string.Fri),getResources().getString(R.string.Sat),getResources().getString(R.string.Sun)};
		} else { // we assume by default...Sunday
			weekdays=new String[] {getResources().getString(R.string.Sun),getResources().getString(R.string.Mon),
					getResources().getString(R.string.Tue),getResources().getString(R.string.Wed),getResources().getString(R.string.Thu),
					getResources().getString(R.string.Fri),getResources().getString(R.string.Sat)};
		}
		TextView[] textWeek=new TextView[WEEKS_DAY];
		for (int i=0;i<WEEKS_DAY;i++) {
			textWeek[i]=new TextView(mCtxt);
			textWeek[i].setClickable(false);
			textWeek[i].setLayoutParams(rowParams);
			textWeek[i].setCursorVisible(false);
			textWeek[i].setFocusable(false);
			textWeek[i].setGravity(Gravity.CENTER);
			textWeek[i].setText(weekdays[i]);
			textWeek[i].setTextSize(SMALL_TEXT_SIZE);
			weekRow.addView(textWeek[i]);

		}
		tableCalendar.addView(weekRow);

		cellIndex=0;
		
		// Grey for the previous and next month's days, a mark colour for days inside the trip
		// range.
		int colorOtherMonth=getResources().getColor(R.color.gris_claro); 
		int colorMark=getResources().getColor(R.color.calendar_mark); 
		for (int i1=0; i1<nTotalRows;i1++) { // rows weeks
			weekRowNumber[i1]=new TableRow(mCtxt);	
			weekRowNumber[i1].setLayoutParams(tableParams);
			for (int i2=0; i2<WEEKS_DAY;i2++,cellIndex++) {
				cellDay[cellIndex]=new TextView(mCtxt);
				cellDay[cellIndex].setLayoutParams(rowParams);
				cellDay[cellIndex].setPadding(5,10,5,10);
				cellDay[cellIndex].setFocusable(false);
				cellDay[cellIndex].setClickable(true);
				cellDay[cellIndex].setGravity(Gravity.CENTER);
				// dates in other months are greyed
				if (i1==0 && numberInCells[cellIndex]>10) {
					// The first row holds at most day 7 of this month, so a number above 10 there
					// must be from the previous month.
					cellDay[cellIndex].setTextColor(colorOtherMonth);
					long p=dateTimeInCells[cellIndex];
					cellDay[cellIndex].setTag(""+p); // for dates, we need only one
				} else if (i1==(nTotalRows-1) && numberInCells[cellIndex]<10) {
					// The last row starts on day 22 or later of this month, so a number below 10
					// there belongs to the next month.
					cellDay[cellIndex].setTextColor(colorOtherMonth);
					long p=dateTimeInCells[cellIndex];
					cellDay[cellIndex].setTag(""+p); // for dates, we need only one
				} else {
					long p=dateTimeInCells[cellIndex];
					cellDay[cellIndex].setTag(""+p); // for dates, we need only one					
				}
							
				// Cells from the neighbouring months are tappable too and send their own dates.
				cellDay[cellIndex].setOnClickListener(buttonSetStartListener);
				cellDay[cellIndex].setText(""+numberInCells[cellIndex]);	// we need actual days
				cellDay[cellIndex].setTextSize(CAL_TEXT_SIZE);

				// Framed or nor framed?
				if (startTime>10) { // if startTime set
					// Marking rules: with both dates set, every cell from start to end inclusive
					// is marked; with only start, or only end, just that one cell. A cell matches
					// only when its noon timestamp equals the stored value.
					if (endTime<10 && startTime==dateTimeInCells[cellIndex]) {	// only the start day is set
						cellDay[cellIndex].setBackgroundColor(colorMark);
					} else if (endTime>=dateTimeInCells[cellIndex] && startTime<=dateTimeInCells[cellIndex]) {
						cellDay[cellIndex].setBackgroundColor(colorMark);
					}
				} else if (startTime<10 && endTime==dateTimeInCells[cellIndex]) {
					// Only the end date is set, so only that cell is marked.
					cellDay[cellIndex].setBackgroundColor(colorMark);
				}
				weekRowNumber[i1].addView(cellDay[cellIndex]);
			}
			// Rows follow the header row in week order.
			tableCalendar.addView(weekRowNumber[i1]);
		}
		// The grid goes under the title added by populateTheCalendarTitle, as both callers add the
		// title first.
		lay.addView(tableCalendar);

	}
}
