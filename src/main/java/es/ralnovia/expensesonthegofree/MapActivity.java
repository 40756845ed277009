/*
 * Shows the expenses of one trip as markers on a Google map, with an optional route line through
 * them. onCreate reads the global settings and the trips from the database, then getListofTrips
 * either fixes one trip from the intent ID or builds a toggle button per trip, and
 * getExpensesCurrentTrip loads that trip's expenses and their bounds. setUpMap then places the
 * camera from those bounds and builds the markers and route, and each marker's title carries its
 * expense index so the info window and the picture dialog can find the expense. Picking a trip
 * button clears the map and rebuilds markers and route for the new trip.
 */
package es.ralnovia.expensesonthegofree;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import es.ralnovia.expensesonthegofree.dialog.ShowPictureDialog;
import es.ralnovia.expensesonthegofree.info.ExpenseInfo;
import es.ralnovia.expensesonthegofree.info.GlobalSettingsInfo;
import es.ralnovia.expensesonthegofree.info.TripInfo;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

import java.io.File;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;

public class MapActivity extends FragmentActivity {
	private GoogleMap mMap=null;
	private ArrayList<TripInfo> mListofTrips= new ArrayList<TripInfo>();
	/**
	 * This is an index into mListofTrips, not a trip ID; the toggle buttons and the info window's
	 * reference decimal places are looked up by it.
	 */
	private int mCurrentTrip=0;//Position in the Array located on DB
	private ArrayList<ExpenseInfo> mListOfExpenses=new ArrayList<ExpenseInfo>();
	/**
	 * Rebuilt for each trip by createMarkerList; it only holds expenses with both coordinates
	 * non-zero, so its positions do not match mListOfExpenses.
	 */
	private ArrayList<MarkerOptions> mListOfMarkers=new ArrayList<MarkerOptions>();
	private ToggleButton[] mToggleTripButtons; 
	private ToggleButton mButtonPolyline;
	private PolylineOptions mLine;
	/**
	 * These four are written by getBounds; 0 in all four stands for "no usable coordinates" in
	 * setUpMap.
	 */
	private float mMaxLat;
	private float mMaxLong;
	private float mMinLat;
	private float mMinLong;
	private LatLngBounds mBounds;
	private float mDp;
	private int mInitZoom=7;
	private android.widget.LinearLayout.LayoutParams mButtonPar;
	private View.OnClickListener mOnTripClick; 
	private LinearLayout mLayoutTripButtons;
	private GlobalSettingsInfo mGlobalSettings;
	private String mTimeFormat;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_map);
		mButtonPolyline= (ToggleButton) findViewById(R.id.togglebuttonPolylineMap);
		mLayoutTripButtons=(LinearLayout) findViewById(R.id.layoutMapTripButtons);

		defineParamsOnClickListeners();

		mDp= getResources().getDisplayMetrics().density;//For Image Bitmap Size

		//Get List of trips
		final ExpDataBase dbHelper = new ExpDataBase(this);
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		mGlobalSettings=dbHelper.getGlobalSettings(db);
		mListofTrips=dbHelper.getListOfTrips(db, ExpConst.ORDERBY_ID, ExpConst.ORDER_ASC);
		db.close();
		mTimeFormat=mGlobalSettings.mDateFormat+" "+mGlobalSettings.mHourFormat;
		// With no trips nothing is loaded, so the expense list stays empty and the bounds fields
		// stay 0: setUpMap shows the world view and createPolyline shows the No_Expenses toast.
		if(mListofTrips.size()>0){
			Bundle extras=getIntent().getExtras();
			// An ID above 0 shows only that trip; 0 or a negative ID lets the user switch between
			// all trips.
			long trip_id=extras.getLong("GetMapTrip_ID");
			getListofTrips(trip_id);
		}
		// Must come after the expenses and bounds are loaded, because setUpMap reads both.
		setUpMapIfNeeded();

	}


	/**
	 * Picks mCurrentTrip and builds the trip buttons if needed, then loads that trip's expenses
	 * and bounds.
	 */
	private void getListofTrips(long trip_id){

		this.mCurrentTrip=0;
		int numberofTrips=this.mListofTrips.size();
		if(trip_id>0){
			mLayoutTripButtons.setVisibility(View.GONE);

			// If no trip has the given ID, the loop leaves mCurrentTrip at 0, so the first trip is
			// shown.
			for(int i=0;i<numberofTrips;i++){
				if(this.mListofTrips.get(i).mID==trip_id){
					this.mCurrentTrip=i;
					break;
				}
			}

		}else{
			this.mToggleTripButtons= new ToggleButton[numberofTrips];

			for(int i=0;i<numberofTrips;i++){

				this.mToggleTripButtons[i]=new ToggleButton(this);
				this.mToggleTripButtons[i].setTextOff(this.mListofTrips.get(i).mName);
				this.mToggleTripButtons[i].setTextOn(this.mListofTrips.get(i).mName);
				this.mToggleTripButtons[i].setBackgroundResource(R.drawable.trips_toggle_button);
				// The tag is the trip's index as text; mOnTripClick parses it back to pass to
				// onTripSelected.
				this.mToggleTripButtons[i].setTag(""+i);
				this.mToggleTripButtons[i].setChecked(false);
				this.mToggleTripButtons[i].setTextSize(16);

				this.mToggleTripButtons[i].setOnClickListener(this.mOnTripClick);
				this.mToggleTripButtons[i].setFocusable(false);
				this.mToggleTripButtons[i].setLayoutParams(mButtonPar);
				this.mLayoutTripButtons.addView(this.mToggleTripButtons[i]);
			}
			// mCurrentTrip is still 0 here, so the first trip starts selected.
			this.mToggleTripButtons[this.mCurrentTrip].setChecked(true);
		}
		getExpensesCurrentTrip();

	}

	private void getExpensesCurrentTrip(){
		//Get List of expenses
		final ExpDataBase dbHelper = new ExpDataBase(this);
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The expenses come ordered by time ascending, so the polyline joins them in the order
		// they happened.
		mListOfExpenses=dbHelper.getListOfExpensesfromTripID(db,this.mListofTrips.get(mCurrentTrip).mID, ExpDataBase.TIME, "ASC");
		db.close();

		// getBounds must run after the new list is loaded, since setUpMap and onClickMoveToExpense
		// read mBounds.
		getBounds();
		getInitZoom();
	}

	private void setUpMapIfNeeded() {
		if (this.mMap == null) {
			// If the fragment yields no map, mMap stays null and no camera, markers or listeners
			// are set.
			this.mMap =((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (this.mMap != null) {
				setUpMap();
				// The polyline is not added here; it only appears after onClickTogglePolyline or a
				// trip click with the toggle on.
				addMarker();
			}
		}
	}

	private void setUpMap() {
		this.mMap.setInfoWindowAdapter(new MapInfoWindows());
		this.mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

			@Override
			public void onInfoWindowClick(Marker marker) {
				String tag=marker.getTitle();
				int pos=Integer.parseInt(tag);

				//The marker title holds the position in the list of expenses
				MapActivity.this.onPictureSelected(pos);

			}
		});

		this.mMap.setMyLocationEnabled(true);
		this.mMap.getUiSettings().setCompassEnabled(true);
		this.mMap.getUiSettings().setAllGesturesEnabled(true);
		// Relies on getBounds having run for the current expenses.
		// If min and max are equal, 0,0 means no usable coordinates and gets the world view (zoom
		// 1). Any other single point means all expenses share one spot and gets zoom 11.
		if(this.mMinLat==this.mMaxLat && this.mMinLong==this.mMaxLong){
			if(this.mMinLat==0 && this.mMinLong==0){//some error
				this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.mMinLat, this.mMinLong), 1));
			}else{//all expenses on the same spot
				this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.mMinLat, this.mMinLong), 11));
			}
		}else{
			this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mBounds.getCenter(),this.mInitZoom));
		}
		createMarkerList();
		createPolyline();
	}

	/**
	 * Builds one marker per expense with both coordinates non-zero, each with its category icon
	 * drawn over an arrow and anchored at the bottom centre.
	 */
	private void createMarkerList(){
		int expenses=this.mListOfExpenses.size();
		this.mListOfMarkers.clear();
		Resources res = getResources();
		Bitmap bArrow=BitmapFactory.decodeResource(res, R.drawable.cat_arrow);
		ExpenseInfo ei;
		for(int i=0;i<expenses;i++){
			ei=this.mListOfExpenses.get(i);
			if(ei.mLatitude !=0 && ei.mLongitude!=0){
				// An expense with no icon gets the bookmark icon written back into its
				// ExpenseInfo.
				if(ei.mIconID<=0){
					ei.mIconID=R.drawable.cat_office_bookmarks;
				}
				Bitmap b=overlayScale(bArrow,BitmapFactory.decodeResource(res, ei.mIconID));
				this.mListOfMarkers.add(new MarkerOptions()
				.position(new LatLng(ei.mLatitude, ei.mLongitude))
				.title(""+i)// title holds the position in the list of expenses
				.icon(BitmapDescriptorFactory.fromBitmap(b))
				.anchor(0.5f, 1.0f)
				.draggable(false));
			}
		}
	}

	/**
	 * The result has the size of bmp1; bmp2 is drawn at the top-left corner without resizing, so
	 * any part of it past bmp1's edges is cut off.
	 */
	private Bitmap overlayScale(Bitmap bmp1, Bitmap bmp2) {
		int width=bmp1.getWidth();
		int height=bmp1.getHeight();

		Bitmap bOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bOverlay);
		canvas.drawBitmap(bmp1, 0, 0, null);
		canvas.drawBitmap(bmp2, 0, 0, null);
		return bOverlay;
	}

	/**
	 * Computes the box around every expense that has both coordinates non-zero and stores it in
	 * mBounds.
	 */
	private void getBounds(){
		int expenses=this.mListOfExpenses.size();

		if(expenses==0){
			this.mMinLat=0;
			this.mMaxLat=0;
			this.mMinLong=0;
			this.mMaxLong=0;
		}else{
			ExpenseInfo ei=this.mListOfExpenses.get(0);

			// These starting values lie outside the valid latitude and longitude ranges, so the
			// first expense with a place replaces all four.
			this.mMinLat=1000;
			this.mMaxLat=-1000;
			this.mMinLong=1000;
			this.mMaxLong=-1000;


			if(expenses>0){
				// Every expense with a place (as in createMarkerList) is compared, and a value can
				// set both the minimum and the maximum.
				for(int i=0;i<expenses;i++){
					ei=this.mListOfExpenses.get(i);
					if(ei.mLatitude ==0 || ei.mLongitude==0){
						continue;
					}
					if(this.mMinLat>ei.mLatitude){
						this.mMinLat=ei.mLatitude;
					}
					if(this.mMaxLat<ei.mLatitude){
						this.mMaxLat=ei.mLatitude;
					}
					if(this.mMinLong>ei.mLongitude){
						this.mMinLong=ei.mLongitude;
					}
					if(this.mMaxLong<ei.mLongitude){
						this.mMaxLong=ei.mLongitude;
					}
				}
			}
			// If no expense had a place, the values are still the start values and are reset to 0,
			// which setUpMap reads as no coordinates.
			if(this.mMinLat==1000){
				this.mMinLat=0;
			}
			if(this.mMaxLat==-1000){
				this.mMaxLat=0;
			}
			if(this.mMinLong==1000){
				this.mMinLong=0;
			}
			if(this.mMaxLong==-1000){
				this.mMaxLong=0;
			}
		}
		// For example, expenses at (40.4, -3.7) and (41.4, 2.2) give a box from (40.4, -3.7) to
		// (41.4, 2.2), whose centre (40.9, -0.75) is where the camera starts.
		mBounds=new LatLngBounds(new LatLng(this.mMinLat, this.mMinLong), new LatLng(this.mMaxLat, this.mMaxLong));
	}

	/**
	 * Always sets zoom 7, whatever the size of the bounds.
	 */
	private void getInitZoom(){
		this.mInitZoom=7;
}
	
	/**
	 * Builds the route, but does not draw it; addPolyline does that.
	 */
	private void createPolyline(){
		int expenses=this.mListOfExpenses.size();
		this.mLine=new PolylineOptions();
		this.mLine.geodesic(true);
		this.mLine.color(getResources().getColor(R.color.rust));
		if(expenses<=0){
			Toast.makeText(this, R.string.No_Expenses, Toast.LENGTH_SHORT).show();
		}else{
			ExpenseInfo ei;
			for(int i=0;i<expenses;i++){
				ei=this.mListOfExpenses.get(i);
				// Unlike createMarkerList and getBounds, this only skips points where both
				// coordinates are 0, so a point with one zero coordinate is on the line but has no
				// marker.
				if(!(ei.mLatitude ==0 && ei.mLongitude==0)){
					this.mLine.add(new LatLng(ei.mLatitude,ei.mLongitude));
				}
			}
		}
	}



	/**
	 * Draws the line built by the last createPolyline call.
	 */
	private void addPolyline(){
		this.mMap.addPolyline(this.mLine);
	}


	/**
	 * Adds every prepared marker to the map; with an empty list nothing is added.
	 */
	private void addMarker(){
		int markers=this.mListOfMarkers.size();
		if(markers>0){
			for(int i=0;i<markers;i++){
				this.mMap.addMarker(this.mListOfMarkers.get(i));
			}
		}
	}

	/**
	 * mMap.clear also removes the markers, so they are re-added before the line is added again
	 * when the toggle is on.
	 */
	public void onClickTogglePolyline(View v){
		this.mMap.clear();
		addMarker();

		if(this.mButtonPolyline.isChecked()){
			addPolyline();
		}

	}

	/**
	 * Moves the camera over one second to the centre of the current trip's bounds at zoom
	 * mInitZoom.
	 */
	public void onClickMoveToExpense(View v){

		CameraPosition cameraPosition=CameraPosition
				.builder()
				.target(this.mBounds.getCenter())
				.zoom(this.mInitZoom)
				.bearing(0)
				.build();
		this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
	}


	private void defineParamsOnClickListeners(){
		this.mButtonPar= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.mButtonPar.setMargins(5, 5, 5, 5);
		// Only the trip buttons built in getListofTrips use this listener.
		this.mOnTripClick=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Get tag of the trip
				String tag=v.getTag().toString();
				int pos=Integer.parseInt(tag);
				//Change to selected trip
				MapActivity.this.onTripSelected(pos);
				//Delete Overlay Markers
				MapActivity.this.mMap.clear();
				//Create List of Markers, Polyline, Add Markers, Add Polyline depending on checkbox
				MapActivity.this.createMarkerList();
				MapActivity.this.createPolyline();
				MapActivity.this.addMarker();
				if(MapActivity.this.mButtonPolyline.isChecked()){
					MapActivity.this.addPolyline();
				}
			}
		};
	}

	/**
	 * Opens the expense's picture in a title-less dialog; the path "None" means the expense has no
	 * picture, and then nothing opens.
	 */
	private void onPictureSelected(int pos){
		String picpath=this.mListOfExpenses.get(pos).mPictureData;
		if(!picpath.equals("None")){
			ShowPictureDialog spictureDialog=new ShowPictureDialog(this, picpath, null);
			spictureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			spictureDialog.show();
		}
	}

	/**
	 * Unchecks every trip button, checks the chosen one and reloads the expenses and bounds for
	 * it.
	 */
	private void onTripSelected(int pos){
		int numberofTrips=this.mToggleTripButtons.length;
		for(int i=0;i<numberofTrips;i++){
			this.mToggleTripButtons[i].setChecked(false);
		}
		mCurrentTrip=pos;
		this.mToggleTripButtons[mCurrentTrip].setChecked(true);
		getExpensesCurrentTrip();
	}

	/**
	 * Draws the whole info window for a marker from one view that is inflated once and refilled on
	 * every call.
	 */
	private class MapInfoWindows implements GoogleMap.InfoWindowAdapter{
		private final View mymarkerview;
		private final ColorStateList mExpenseColors;

		MapInfoWindows() {
			mymarkerview=getLayoutInflater().inflate(R.layout.row_map_expenses, null);
			// The default text colours are kept because the reused view may have been recoloured
			// for an income, and expense rows put these back.
			mExpenseColors=((TextView) mymarkerview.findViewById(R.id.textViewMapExpenseLocalCurrency)).getTextColors();
		}

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker,mymarkerview);
			return (mymarkerview);

		}

		@Override
		public View getInfoContents(Marker arg0) {
			// getInfoWindow always returns a view, so this content-only hook is not used.
			return (null);
		}

		private void render(Marker marker,View view){
			String tag=marker.getTitle().toString();
			int pos=Integer.parseInt(tag);
			ExpenseInfo ei=MapActivity.this.mListOfExpenses.get(pos);
			String paidBy=MapActivity.this.getResources().getString(R.string.Expense_by);
			TextView rowTextViewTime=(TextView) mymarkerview.findViewById(R.id.textViewMapExpenseTime);
			TextView rowTextViewCat=(TextView) mymarkerview.findViewById(R.id.textViewMapExpenseCategory);
			TextView rowTextViewPaidBy=(TextView) mymarkerview.findViewById(R.id.textViewMapExpensePaidby);
			TextView rowTextViewRefCurrency=(TextView) mymarkerview.findViewById(R.id.textViewMapExpenseRefCurrency);
			TextView rowTextViewLocalCurrency=(TextView) mymarkerview.findViewById(R.id.textViewMapExpenseLocalCurrency);
			TextView rowTextViewComment=(TextView) mymarkerview.findViewById(R.id.textViewMapExpenseComment);
			ImageButton rowImageButtonPic=(ImageButton) mymarkerview.findViewById(R.id.imageButtonMapExpenseRow);

			// The local amount shows up to the currency's decimal places and drops trailing zeros,
			// e.g. 1234.5 with 2 places becomes "1,234.5" in an English locale.
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setGroupingUsed(true);
			nf.setMaximumFractionDigits(ei.mLocalCurrencyDecimalPlaces);
			nf.setMinimumFractionDigits(0);

			// mTimestamp is taken as milliseconds and shown with the date and hour formats joined
			// by a space.
			Date d= new Date(ei.mTimestamp);
			rowTextViewTime.setText(DateFormat.format(mTimeFormat, d));

			//Category:SubCategory
			if(ei.mCategory.equals("None")){
				rowTextViewCat.setVisibility(View.GONE);
			}else{
				rowTextViewCat.setVisibility(View.VISIBLE);
				if(ei.mSubCategory.equals("None")){
					rowTextViewCat.setText(ei.mCategory);
				}else{
					rowTextViewCat.setText(ei.mCategory+":"+ei.mSubCategory);
				}
			}
			//Income display
			float localValue=ei.mLocalValue;

			// A negative local value is an income: it is shown as a positive number in the income
			// colour with the "Income by" label.
			if(localValue<0){
				localValue=localValue*-1;
				rowTextViewLocalCurrency.setTextColor(MapActivity.this.getResources().getColor(R.color.display_text_income));
				paidBy=getResources().getString(R.string.Income_by);

			}else{
				rowTextViewLocalCurrency.setTextColor(mExpenseColors);
			}

			rowTextViewLocalCurrency.setText(nf.format(localValue)+" "+ei.mLocalCurrency);

			rowTextViewPaidBy.setText(paidBy+" "+ei.mPeople);

			if(ei.mLocalCurrency.equals(ei.mRefCurrency)){
				//If both currencies are the same, no Ref currency is shown
				rowTextViewRefCurrency.setVisibility(View.INVISIBLE);
			}else{
				// The reference amount uses the current trip's reference decimal places and is
				// coloured the same way when negative.
				rowTextViewRefCurrency.setVisibility(View.VISIBLE);
				nf.setMaximumFractionDigits(MapActivity.this.mListofTrips.get(MapActivity.this.mCurrentTrip).mRefDecimalPlaces);
				nf.setMinimumFractionDigits(0);
				float value= ei.mRefValue;
				if(value<0){
					value=value*-1;
					rowTextViewRefCurrency.setTextColor(MapActivity.this.getResources().getColor(R.color.azul_claro));
				}else{
					rowTextViewRefCurrency.setTextColor(mExpenseColors);
				}
				rowTextViewRefCurrency.setText(nf.format(value)+ei.mRefCurrency);
			}
			//comments: if they are not empty ones
			if(ei.mComment.equals(" ")||ei.mComment.equals("")){
				rowTextViewComment.setVisibility(View.GONE);
			}else{
				rowTextViewComment.setVisibility(View.VISIBLE);
				rowTextViewComment.setText(ei.mComment);
			}
			if(ei.mPictureData.equals("None")){
				rowImageButtonPic.setVisibility(View.GONE);
			}else{
				File img = new File(ei.mPictureData);
				// A file that cannot be decoded gives no bitmap and is hidden like a missing one.
				Bitmap bm=BitmapFactory.decodeFile(ei.mPictureData);
				if(img.exists() && bm!=null){
					rowImageButtonPic.setVisibility(View.VISIBLE);

					// The thumbnail is scaled to 50 dp high with its aspect ratio kept: an 800x600
					// image at density 2 gives ratio 1.33 and becomes 133x100 pixels.
					Float width= (float) bm.getWidth();
					Float height=(float) bm.getHeight();
					Float ratio=width/height;
					bm=Bitmap.createScaledBitmap(bm,(int)(50*MapActivity.this.mDp*ratio) , (int)(50*MapActivity.this.mDp), false);
					rowImageButtonPic.setImageBitmap(bm);
					rowImageButtonPic.setTag(pos+"");
				}else{
					rowImageButtonPic.setVisibility(View.GONE);
				}
			}
		}
	} 

}
