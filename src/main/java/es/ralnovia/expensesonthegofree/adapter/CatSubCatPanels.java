/*
 * Builds and drives two sliding panels from one inflated layout: one lists categories, the other
 * lists the subcategories of the checked category, and both are backed by the database helper. The
 * constructor reads the categories from the database into row objects. checkCategory then fills
 * the subcategory panel for the matching name, and checkSubCategory marks one subcategory. Each
 * panel has an edit toggle that turns its rows into editable text with remove buttons and shows an
 * add button. Leaving edit mode saves renames, while add, remove and icon changes write to the
 * database at once. The checked names live in mCategory and mSubCategory, with "None" meaning
 * nothing is checked, and category rows keep their icon IDs in a list that runs parallel to the
 * row list by index.
 */
package es.ralnovia.expensesonthegofree.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import es.ralnovia.expensesonthegofree.R;
import es.ralnovia.expensesonthegofree.dialog.SelectIconDialog;
import es.ralnovia.expensesonthegofree.util.ExpConst;
import es.ralnovia.expensesonthegofree.util.ExpDataBase;

import java.util.ArrayList;

public class CatSubCatPanels {
	private int mCategoryId;
	private Context mCtxt;
	/**
	 * Category rows in display order. The remove and icon listeners read a button's tag as the
	 * row's index here, and removal retags the buttons to keep that true.
	 */
	private ArrayList<CatSubCatLayoutRow> mCatLayoutList = new ArrayList<CatSubCatLayoutRow>();
	/**
	 * Icon resource IDs of the category rows, added and removed together with mCatLayoutList so
	 * that one index refers to one category in both lists.
	 */
	private ArrayList<Integer> mResIconIDList = new ArrayList<Integer>();
	/**
	 * Name of the checked category as the row spells it, or "None". Loading, adding and renaming
	 * subcategories use it as the parent category.
	 */
	private String mCategory = "None";
	private String mSubCategory = "None";
	private OnClickListener mSelectSubCatClickListener;
	private OnClickListener mSelectCatClickListener;
	private OnClickListener mMinusSubCatClickListener;
	/**
	 * Subcategory rows of the checked category. They are rebuilt on each checkCategory call and
	 * emptied by resetSubCatLinearLayouts.
	 */
	private ArrayList<CatSubCatLayoutRow> mSubCatLayoutList = new ArrayList<CatSubCatLayoutRow>();
	public LinearLayout mLayoutCatPanel;
	private LinearLayout mLayoutCatPanelBody;
	private LinearLayout mLayoutAddCat;
	public LinearLayout mLayoutFrontCatPanel;
	public LinearLayout mLayoutSubCatPanel;
	private LinearLayout mLayoutSubCatPanelBody;
	private LinearLayout mLayoutAddSubCat;
	// Cat Panel
	private ImageButton mButtonAddCat;
	private ImageButton mButtonAddSubCat;
	/**
	 * Root view inflated in the constructor. Every panel and button field is looked up inside it,
	 * so the caller must attach this view for the panels to appear.
	 */
	public View mConvertView;
	private OnClickListener mAddButtonListener;
	private OnClickListener mRemoveCatClickListener;
	private OnClickListener mRemoveSubCatClickListener;
	private OnClickListener mChangeIconClickListener;
	private OnClickListener mClosePanelListener;
	private ImageButton mButtonCloseCat;
	private ImageButton mButtonCloseSubcat;
	private ToggleButton mToggleButtonEditCategory;
	private ToggleButton mToggleButtonEditSubCategory;
	/**
	 * Slide animations created in defineAnimators, which the constructor calls before anything can
	 * start them.
	 */
	TranslateAnimation mRightOpen;
	TranslateAnimation mRightClose;
	TranslateAnimation mRightCloseCat;

	public CatSubCatPanels(Context ctxt, OnClickListener catClick, OnClickListener subCatListener,
			OnClickListener minusButtonListener, OnClickListener hideCatlistener) {
		mCtxt = ctxt;
		mSelectCatClickListener = catClick;
		mSelectSubCatClickListener = subCatListener;
		mMinusSubCatClickListener = minusButtonListener;

		defineAnimators();
		LayoutInflater inflater = (LayoutInflater) mCtxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mConvertView = inflater.inflate(R.layout.layout_cat_panel, null);

		mLayoutCatPanel = (LinearLayout) mConvertView
				.findViewById(R.id.linearLayoutCatPanel);
		mLayoutCatPanelBody = (LinearLayout) mConvertView
				.findViewById(R.id.linearLayoutCatPanelBody);
		mLayoutAddCat = (LinearLayout) mConvertView
				.findViewById(R.id.linearLayoutCatPanelAddButton);
		mLayoutFrontCatPanel = (LinearLayout) mConvertView
				.findViewById(R.id.linearLayoutFrontCatPanel);
		mLayoutSubCatPanel = (LinearLayout) mConvertView
				.findViewById(R.id.linearLayoutSubCatPanel);
		mLayoutSubCatPanelBody = (LinearLayout) mConvertView
				.findViewById(R.id.linearLayoutSubCatPanelBody);
		mLayoutAddSubCat = (LinearLayout) mConvertView
				.findViewById(R.id.linearLayoutSubCatPanelAddButton);
		mButtonAddCat = (ImageButton) mConvertView
				.findViewById(R.id.imageButtonAddCat);
		mButtonAddSubCat = (ImageButton) mConvertView
				.findViewById(R.id.imageButtonAddSubCat);
		mButtonCloseCat = (ImageButton) mConvertView
				.findViewById(R.id.buttonCloseCatPanel);
		mButtonCloseSubcat = (ImageButton) mConvertView
				.findViewById(R.id.buttonCloseSubcatPanel);
		mToggleButtonEditCategory = (ToggleButton) mConvertView
				.findViewById(R.id.toggleButtonEditCat);
		mToggleButtonEditSubCategory = (ToggleButton) mConvertView
				.findViewById(R.id.toggleButtonEditSubCat);

		// All panels and both add-button rows start hidden. hideShowPanel opens the panels, and
		// the edit toggles reveal the add rows.
		mLayoutCatPanel.setVisibility(View.GONE);
		mLayoutFrontCatPanel.setVisibility(View.GONE);
		mLayoutSubCatPanel.setVisibility(View.GONE);
		mLayoutAddCat.setVisibility(View.GONE);
		mLayoutAddSubCat.setVisibility(View.GONE);
		// A ToggleButton flips its checked state before calling its click listener. The edit
		// method therefore reads the new state: checked enters edit mode, and unchecked saves the
		// changes and leaves it.
		mToggleButtonEditCategory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleEditCatorSubCatPanelModel(true, true);

			}

		});
		mToggleButtonEditSubCategory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleEditCatorSubCatPanelModel(false, true);

			}
		});
		// Listeners must exist before they are attached below and before
		// populateTheCategoryLayouts passes them to each row, so this call comes first.
		defineClickListeners();
		mButtonAddCat.setOnClickListener(mAddButtonListener);
		mButtonAddSubCat.setOnClickListener(mAddButtonListener);
		// The category close button uses the caller's listener, while the subcategory close button
		// is handled here by hiding its own panel.
		mButtonCloseCat.setOnClickListener(hideCatlistener);
		mButtonCloseSubcat.setOnClickListener(mClosePanelListener);
		populateTheCategoryLayouts();

	}

	// Methods
	public String[] checkCategory(String cat) {
		// Default result when no row matches: name "None" and icon "0".
		String[] res = { "None", "0" };

		// Old subcategory rows are dropped and both selections are cleared before matching, so a
		// failed lookup leaves nothing checked.
		resetSubCatLinearLayouts();
		mSubCategory = "None";
		mCategory = "None";
		boolean isEmpty = true;
		LinearLayout tempLayout;
		CatSubCatLayoutRow temp;
		int size = mCatLayoutList.size();
		for (int i = 0; i < size; i++) {
			temp = mCatLayoutList.get(i);
			tempLayout = temp.horLayout;
			// Matching ignores case, but mCategory stores the row's own spelling. For example,
			// "food" checks a row named "Food" and returns {"Food", that row's icon ID as text}.
			if (cat.equalsIgnoreCase(temp.getNameString())) {
				mCategory = temp.getNameString();
				res[0] = mCategory;
				res[1] = "" + String.valueOf(mResIconIDList.get(i));
				tempLayout.setBackgroundResource(R.drawable.row_checked_layout);
				populateTheSubCategoryLayouts();
				isEmpty = false;
			} else {
				tempLayout.setBackgroundResource(R.drawable.row_layout);
			}
		}
		// No row matched, so the emptied subcategory panel shows the placeholder text instead of
		// rows.
		if (isEmpty) {
			addTextViewinEmptyPanel();
		}
		return res;
	}

	/**
	 * Highlights the subcategory row whose name equals tag, ignoring case, and resets every other
	 * row. It returns the row's own spelling, or "None" when no row matches.
	 */
	public String checkSubCategory(String tag) {
		int size = mSubCatLayoutList.size();
		LinearLayout tempLayout;
		CatSubCatLayoutRow temp;
		mSubCategory = "None";
		for (int i = 0; i < size; i++) {
			temp = mSubCatLayoutList.get(i);
			tempLayout = temp.horLayout;
			if (tag.equalsIgnoreCase(temp.getNameString())) {
				mSubCategory = temp.getNameString();
				tempLayout.setBackgroundResource(R.drawable.row_checked_layout);
			} else {
				tempLayout.setBackgroundResource(R.drawable.row_layout);
			}
		}
		return mSubCategory;
	}

	/**
	 * Returns the name at pos in the chosen list, or an empty string when pos is outside 0 to
	 * size-1, such as pos 3 on a three-row list.
	 */
	public String getCatSubCatName(int pos, boolean isCat) {
		ArrayList<CatSubCatLayoutRow> list;
		String name = "";
		if (isCat) {
			list = mCatLayoutList;
		} else {
			list = mSubCatLayoutList;
		}
		int size = list.size();
		if (pos >= 0 && pos < size) {
			name = list.get(pos).getNameString();
		}
		return name;

	}

	/**
	 * Slides one panel in or out. Hiding the category panel also hides the subcategory panel if it
	 * is open.
	 */
	public void hideShowPanel(boolean hide, boolean isCat) {
		LinearLayout lay;
		if (isCat) {
			lay = mLayoutCatPanel;
		} else {
			lay = mLayoutSubCatPanel;
		}
		if (hide) {
			if (lay.getVisibility() == View.VISIBLE) {
				if (isCat) {
					// The category panel stays visible while it slides out, and the end listener
					// on mRightCloseCat sets it to GONE.
					mLayoutCatPanel.startAnimation(mRightCloseCat);
					if (mLayoutSubCatPanel.getVisibility() == View.VISIBLE) {
						mLayoutSubCatPanel.startAnimation(mRightClose);
						// mRightClose has no end listener, so the panel is set to GONE right after
						// the animation starts.
						mLayoutSubCatPanel.setVisibility(View.GONE);
					}
				} else {
					lay.startAnimation(mRightClose);
					lay.setVisibility(View.GONE);
				}
			}
		} else {
			// Only a panel in the GONE state is opened, so asking to show a panel that is already
			// visible does nothing.
			if (lay.getVisibility() == View.GONE) {
				lay.startAnimation(mRightOpen);
				lay.setVisibility(View.VISIBLE);

			}
		}

	}

	/**
	 * This functions checks if a panel is open and closes only the first open
	 * panel
	 * 
	 * @return 0 no panel opened 1 subcat panel is opened 2 Cat panel is open
	 */
	public int isAnyLayoutOpenCloseit() {
		int code = 0;
		// The front panel is hidden on every call, whichever branch runs below.
		mLayoutFrontCatPanel.setVisibility(View.GONE);
		// Branches are tried in order and only the first match runs. Leaving either edit mode
		// returns 1, as closing the subcategory panel does, and passes saveChange false, so edited
		// names are not saved.
		if (mToggleButtonEditCategory.isChecked()) {
			// The toggle is unchecked first because the edit method reads its state to choose the
			// leave-edit branch.
			mToggleButtonEditCategory.setChecked(false);
			toggleEditCatorSubCatPanelModel(true, false);
			code = 1;
		}
		else if (mToggleButtonEditSubCategory.isChecked()) {
			mToggleButtonEditSubCategory.setChecked(false);
			toggleEditCatorSubCatPanelModel(false, false);
			code = 1;
		} else if (mLayoutSubCatPanel.getVisibility() == View.VISIBLE) {
			mLayoutSubCatPanel.startAnimation(mRightClose);
			mLayoutSubCatPanel.setVisibility(View.GONE);
			code = 1;
		} else if (mLayoutCatPanel.getVisibility() == View.VISIBLE) {
			mLayoutCatPanel.startAnimation(mRightCloseCat);
			// The category panel only becomes GONE when mRightCloseCat ends, not at this point.
			code = 2;
		}
		return code;
	}

	/**
	 * Sets the counter of every category row to 0. Subcategory counters are left unchanged.
	 */
	public void resetCatCounters() {
		int size = mCatLayoutList.size();
		for (int i = 0; i < size; i++) {

			mCatLayoutList.get(i).setCounter(0);
		}
	}

	/**
	 * Adjusts the count on the first category row and the first subcategory row whose names equal
	 * cat and Subcat exactly, with case counted. A name with no row is skipped. Only the checked
	 * category's subcategory rows are searched.
	 */
	public void increaseDecreaseCounter(boolean increase, String cat,
			String Subcat) {
		int i, size;
		size = mCatLayoutList.size();
		for (i = 0; i < size; i++) {
			if (mCatLayoutList.get(i).getNameString().equals(cat)) {
				mCatLayoutList.get(i).increaseDecreaseCount(increase);
				break;
			}
		}
		size = mSubCatLayoutList.size();
		for (i = 0; i < size; i++) {
			if (mSubCatLayoutList.get(i).getNameString().equals(Subcat)) {
				mSubCatLayoutList.get(i).increaseDecreaseCount(increase);
				break;
			}
		}
	}

	// Private Methods
	private void resetSubCatLinearLayouts() {
		// Removes the views and the row objects together, so the panel and the list stay in step.
		mLayoutSubCatPanelBody.removeAllViews();
		mSubCatLayoutList.clear();
	}

	private void populateTheCategoryLayouts() {
		ArrayList<String> catListNames = new ArrayList<String>();
		// Category names, and the icon for each, come from the database. Rows are built in the
		// order the names are returned.
		ExpDataBase dbHelper = new ExpDataBase(mCtxt);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		catListNames = dbHelper.getCategoriesNames(db);
		mCatLayoutList.clear();
		int iconID;
		int size = catListNames.size();
		for (int i = 0; i < size; i++) {
			String catName = catListNames.get(i);
			iconID = dbHelper.getIconIDFromCatName(db, catName);
			// A negative icon ID from the lookup falls back to R.drawable.cat_office_bookmarks.
			if (iconID < 0) {
				iconID = R.drawable.cat_office_bookmarks;
			}
			// Rows are built outside edit mode, and each row's position is its index i.
			addCatOrSubCatRow(i, catName, iconID, true, false);
		}

		db.close();
		// No category is checked yet, so the subcategory body shows the placeholder.
		addTextViewinEmptyPanel();

	}

	/**
	 * Adds a horizontally centred placeholder with the No_Cat string to the subcategory body. It
	 * only adds, never removes; resetSubCatLinearLayouts is what clears the body.
	 */
	private void addTextViewinEmptyPanel() {
		TextView text;
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, while setTextSize with one float argument below takes scaled
		// pixels.
		textParams.setMargins(20, 20, 20, 20);
		textParams.gravity = Gravity.CENTER_HORIZONTAL;
		text = new TextView(mCtxt);
		text.setText(mCtxt.getResources().getString(R.string.No_Cat));
		text.setTextColor(mCtxt.getResources().getColor(R.color.gris_oscuro));
		text.setTextSize(22);
		text.setLayoutParams(textParams);
		mLayoutSubCatPanelBody.addView(text);

	}

	/**
	 * Rebuilds the subcategory rows for mCategory, so mCategory must already be set, as
	 * checkCategory does. The database is closed before the rows are built because only the name
	 * list is needed.
	 */
	private void populateTheSubCategoryLayouts() {
		ArrayList<String> subCatList = new ArrayList<String>();
		subCatList.clear();
		ExpDataBase dbHelper = new ExpDataBase(mCtxt);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		subCatList = dbHelper.getSubCategoriesFromName(db, mCategory);
		db.close();

		mSubCatLayoutList.clear();
		String subCatName;

		int size = subCatList.size();
		for (int i = 0; i < size; i++) {
			subCatName = subCatList.get(i);
			addCatOrSubCatRow(i, subCatName, -1, false, false);
		}

	}

	/**
	 * Adds a row named from the Other string, made unique with a number suffix, writes it to the
	 * database and shows it in edit mode. A subcategory is added only while a category is checked;
	 * otherwise nothing is written.
	 */
	private void addCategoryOrSubcategory(boolean isCat) {

		int pos = 0;
		String nameRoot;
		String nameRow = "";
		int minimunDistanceErrorCount = 0;
		int catIndex = -1;
		int iconID = -1;
		String catName = "";
		String subCatName = "";
		ArrayList<String> checkList = new ArrayList<String>();
		ImageButton tempPrevRemoveImage = null;
		boolean upToDB = true;
		ExpDataBase dbHelper = new ExpDataBase(mCtxt);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean isRepeated = false;

		catName = subCatName = nameRoot = mCtxt.getResources().getString(
				R.string.Other);
		checkList.clear();
		if (isCat) {
			iconID = R.drawable.cat_office_bookmarks;
			pos = mCatLayoutList.size();
			// Keeps the last row's remove button, so at least one row must already exist. After
			// the add, that button is made visible, because a lone row keeps its remove button
			// hidden.
			tempPrevRemoveImage = mCatLayoutList.get(pos - 1).buttonRemove;
			upToDB = true;
			// collect the current names to avoid adding a duplicate
			int size = pos;
			for (int j = 0; j < size; j++) {
				checkList.add(mCatLayoutList.get(j).nameText.getText()
						.toString());
			}
			catName = nameRoot;
			// Appends the loop count until the name is free. With Other and Other1 present, pass 1
			// finds Other and tries Other1, pass 2 finds Other1 and tries Other2, and pass 3 finds
			// no match and keeps Other2. A non-negative result from ExpConst.getIndexInArrayList
			// counts as present.
			do {
				isRepeated = false;
				minimunDistanceErrorCount++;
				catIndex = ExpConst.getIndexInArrayList(checkList, catName);
				if (catIndex >= 0) {
					catName = nameRoot + minimunDistanceErrorCount;

					isRepeated = true;
				}

			} while (isRepeated);
			nameRow = catName;
		} else {

			// if catName has a value
			catName = mCategory;
			// With no category checked there is no parent, so upToDB turns false and no row or
			// database entry is added.
			if (!catName.equals("None")) {
				// get the current icon ID
				int size = mCatLayoutList.size();
				// The new subcategory entry gets the parent category's icon ID, found by exact
				// name match in the parallel icon list.
				for (int i = 0; i < size; i++) {
					String temp = mCatLayoutList.get(i).nameText.getText()
							.toString();
					if (temp.equals(mCategory)) {
						iconID = mResIconIDList.get(i);
					}
				}
				pos = mSubCatLayoutList.size();
				tempPrevRemoveImage = mSubCatLayoutList.get(pos - 1).buttonRemove;
				// collect the current names to avoid adding a duplicate

				for (int j = 0; j < pos; j++) {
					checkList.add(mSubCatLayoutList.get(j).nameText.getText()
							.toString());
				}
				subCatName = nameRoot;
				// Same suffix search as for categories, run over the names of the current
				// subcategory rows.
				do {
					isRepeated = false;
					minimunDistanceErrorCount++;
					catIndex = ExpConst.getIndexInArrayList(checkList,
							subCatName);
					if (catIndex >= 0) {
						subCatName = nameRoot + minimunDistanceErrorCount;

						isRepeated = true;
					}
				} while (isRepeated);
				nameRow = subCatName;
			} else {
				upToDB = false;
			}

		}

		if (upToDB) {
			// A new category is stored with the Other string as its subcategory name, and a new
			// subcategory is stored under mCategory with the parent's icon. In both cases 0 is the
			// final argument.
			dbHelper.addToAllCategories(db, catName, subCatName, iconID, 0);
			// The row is built in edit mode because the add buttons are only visible while their
			// panel is in edit mode.
			addCatOrSubCatRow(pos, nameRow, iconID, isCat, true);
			tempPrevRemoveImage.setVisibility(View.VISIBLE);
		}
		db.close();
	}

	/**
	 * Deletes by name. mCategory is passed too, so a subcategory is removed from the checked
	 * category.
	 */
	private void removeCatOrSubCat(String name, boolean isCat) {
		ExpDataBase dbHelper = new ExpDataBase(mCtxt);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		dbHelper.removeCatOrSubCat(db, name, mCategory, isCat);
		db.close();
	}

	/**
	 * Builds one row inside the matching panel body and gives it its listeners. Category rows also
	 * append their icon ID to mResIconIDList to keep the parallel lists aligned. Subcategory rows
	 * get -1 for the icon and are the only rows given the minus listener.
	 */
	private void addCatOrSubCatRow(int pos, String name, int iconID,
			boolean isCat, boolean editMode) {

		CatSubCatLayoutRow temp;
		if (isCat) {
			temp = new CatSubCatLayoutRow(mCtxt, pos, name, iconID, editMode,
					mSelectCatClickListener, mChangeIconClickListener,
					mRemoveCatClickListener, null, mLayoutCatPanelBody);
			mResIconIDList.add(iconID);
			mCatLayoutList.add(temp);
		} else {
			temp = new CatSubCatLayoutRow(mCtxt, pos, name, -1, editMode,
					mSelectSubCatClickListener, mChangeIconClickListener,
					mRemoveSubCatClickListener, mMinusSubCatClickListener,
					mLayoutSubCatPanelBody);
			mSubCatLayoutList.add(temp);
		}
	}

	/**
	 * selectedIndex is the category row index taken from the icon button's tag. The dialog returns
	 * it to ready together with the chosen resource.
	 */
	private void startChangeIconDialog(int selectedIndex) {
		SelectIconDialog selectIcon = new SelectIconDialog(mCtxt, selectedIndex,
				new onSelectIconListener());
		selectIcon.show();
	}

	private class onSelectIconListener implements
			SelectIconDialog.ReadyListener {

		/**
		 * Writes the new icon to the database, the parallel icon list and the row's button image
		 * at the same index, keeping all three consistent.
		 */
		public void ready(int catIndex, int resID) {
			CatSubCatLayoutRow temp = mCatLayoutList.get(catIndex);
			String catName = temp.nameText.getText().toString();
			ExpDataBase dbHelper = new ExpDataBase(mCtxt);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			dbHelper.changeTheIconOfCategory(db, catName, resID);

			db.close();
			mResIconIDList.set(catIndex, resID);
			temp.buttonIcon.setImageResource(resID);
		}
	}

	/**
	 * Enters or leaves edit mode for one panel according to its toggle's current checked state.
	 * saveChange decides whether edited names are checked and saved on leaving.
	 */
	private void toggleEditCatorSubCatPanelModel(boolean isCat,
			boolean saveChange) {
		ToggleButton toggleButtonEdit;
		ArrayList<CatSubCatLayoutRow> layRowList;
		CatSubCatLayoutRow tempRow;
		LinearLayout tempLayoutButtonAdd;

		if (isCat) {
			toggleButtonEdit = mToggleButtonEditCategory;
			layRowList = mCatLayoutList;
			tempLayoutButtonAdd = mLayoutAddCat;
		} else {
			toggleButtonEdit = mToggleButtonEditSubCategory;
			layRowList = mSubCatLayoutList;
			tempLayoutButtonAdd = mLayoutAddSubCat;
		}
		int size = layRowList.size();

		if (toggleButtonEdit.isChecked()) {
			// Entering category edit mode clears the checked category (mCategory becomes "None")
			// and, with it, the subcategory panel.
			unCheckAnySelection(isCat);
			for (int i = 0; i < size; i++) {
				tempRow = layRowList.get(i);
				tempRow.nameLayout.setVisibility(View.GONE);
				tempRow.editText.setVisibility(View.VISIBLE);
				tempRow.buttonRemove.setVisibility(View.VISIBLE);
				// Rows stop responding to clicks, so tapping a row while editing does not check
				// it.
				tempRow.horLayout.setClickable(false);
				tempRow.buttonMinus.setVisibility(View.GONE);
				if (isCat) {
					tempRow.buttonIcon.setClickable(true);
					tempRow.buttonIcon
							.setBackgroundResource(R.drawable.icon_edit_button);
				}
			}
			if (!isCat) {
				// Editing subcategories shows mLayoutFrontCatPanel, and leaving either edit mode
				// hides it again.
				mLayoutFrontCatPanel.setVisibility(View.VISIBLE);
			}
			tempLayoutButtonAdd.setVisibility(View.VISIBLE);
			// With a single row, its remove button is hidden so the last entry cannot be deleted.
			if (size == 1) {
				layRowList.get(0).buttonRemove.setVisibility(View.INVISIBLE);
			}
		} else {
			ExpDataBase dbHelper = new ExpDataBase(mCtxt);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String prevName;
			String newName;
			
			for (int i = 0; i < size; i++) {
				tempRow = layRowList.get(i);
				// Editing a row, double check that we dont have the same name
				if (saveChange) {
					newName = tempRow.editText.getText().toString();
					prevName = tempRow.nameText.getText().toString();
					// An empty or single-space name restores the previous text instead of being
					// saved.
					if (newName.equals("") || newName.equals(" ")) {
						tempRow.editText.setText(prevName);
					} else if (!prevName.equals(newName)) {
						boolean isPresent = false;
						// The check covers the shown names of all rows, including rows renamed
						// earlier in this loop. For example, renaming Food to Car while another
						// row shows Car restores Food and shows a toast.
						for (int j = 0; j < size; j++) {
							if (newName.equals(layRowList.get(j).nameText.getText().toString())) {
								isPresent = true;
							}
						}
						if (!isPresent) {
							tempRow.setNameString(newName);
							// For a category, mCategory is "None" at this point, because entering
							// category edit mode set it so. For a subcategory, it is the checked
							// parent.
							dbHelper.changeCatOrSubCatName(db, prevName, newName, mCategory, isCat);
						} else {
							tempRow.editText.setText(prevName);
							Toast.makeText(
									mCtxt,
									newName
											+ " "
											+ mCtxt.getResources().getString(
													R.string.Already_present),
									Toast.LENGTH_SHORT).show();
						}
					}
				} 
				tempRow.horLayout.setClickable(true);
				tempRow.nameLayout.setVisibility(View.VISIBLE);
				tempRow.editText.setVisibility(View.GONE);
				tempRow.buttonRemove.setVisibility(View.INVISIBLE);
				tempRow.hideCounterOrNot();
				if (isCat) {
					tempRow.buttonIcon.setClickable(false);
					tempRow.buttonIcon.setBackgroundResource(R.drawable.button_background);
				}
			}

			tempLayoutButtonAdd.setVisibility(View.GONE);
			mLayoutFrontCatPanel.setVisibility(View.GONE);
			// The database is opened even when saveChange is false, and it is closed here after
			// every row is restored.
			db.close();
		}

	}

	/**
	 * Clears the selected name for that level and resets every row to the unchecked background.
	 * With no category selected, the subcategory panel is emptied as well.
	 */
	private void unCheckAnySelection(boolean isCat) {
		ArrayList<CatSubCatLayoutRow> list;
		LinearLayout tempLayout;
		CatSubCatLayoutRow temp;
		if (isCat) {
			list = mCatLayoutList;
			mCategory = "None";
			resetSubCatLinearLayouts();
			addTextViewinEmptyPanel();

		} else {
			list = mSubCatLayoutList;
			mSubCategory = "None";

		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			temp = list.get(i);
			tempLayout = temp.horLayout;
			tempLayout.setBackgroundResource(R.drawable.row_layout);
		}
	}

	/**
	 * Open slides a panel in from one panel width to the right over 400 ms. Both close animations
	 * slide from the panel's place to one width right over 300 ms. Only mRightCloseCat hides its
	 * view when it ends.
	 */
	private void defineAnimators() {
		mRightOpen = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mRightClose = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mRightCloseCat = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mRightClose.setDuration(300);
		mRightCloseCat.setDuration(300);
		mRightOpen.setDuration(400);

		mRightCloseCat.setAnimationListener(new AnimationListener() {

			public void onAnimationEnd(Animation a) {
				mLayoutCatPanel.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
	}

	private void defineClickListeners() {
		mRemoveCatClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The remove button's tag holds the row index as text.
				String tag = v.getTag().toString();
				int index = Integer.parseInt(tag);
				CatSubCatLayoutRow temp = mCatLayoutList.get(index);
				String name = temp.getNameString();

				temp.mainLayout.removeView(temp.editText);
				temp.mainLayout.removeView(temp.nameText);
				temp.mainLayout.removeView(temp.buttonRemove);
				temp.mainLayout.removeView(temp.buttonIcon);
				temp.mainLayout.setVisibility(View.GONE);
				mLayoutCatPanel.removeView(temp.mainLayout);

				// Both parallel lists drop the same index, so they stay aligned.
				mCatLayoutList.remove(index);
				mResIconIDList.remove(index);
				CatSubCatLayoutRow temp2;
				int size = mCatLayoutList.size();
				// Retags the icon and remove buttons with their new indices. Removing index 1 of
				// three rows turns the old index 2 into tag "1".
				for (int i = 0; i < size; i++) {
					temp2 = mCatLayoutList.get(i);
					temp2.buttonIcon.setTag(String.valueOf(i));
					temp2.buttonRemove.setTag(String.valueOf(i));
				}
				// The one remaining row's remove button is hidden, so at least one category always
				// stays.
				if(size == 1){
					mCatLayoutList.get(0).buttonRemove.setVisibility(View.INVISIBLE);
				}
				// The database delete uses the name that was read before the row was removed from
				// the list.
				removeCatOrSubCat(name, true);

			}
		};
		mRemoveSubCatClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = v.getTag().toString();
				int index = Integer.parseInt(tag);
				CatSubCatLayoutRow temp = mSubCatLayoutList.get(index);
				String name = temp.getNameString();

				temp.mainLayout.removeView(temp.editText);
				temp.mainLayout.removeView(temp.nameText);
				temp.mainLayout.removeView(temp.buttonRemove);
				temp.mainLayout.setVisibility(View.GONE);
				mLayoutSubCatPanel.removeView(temp.mainLayout);

				mSubCatLayoutList.remove(index);
				CatSubCatLayoutRow temp2;
				int size = mSubCatLayoutList.size();
				for (int i = 0; i < size; i++) {
					temp2 = mSubCatLayoutList.get(i);
					// Only the remove buttons are retagged here, so each tag again equals the
					// row's new index.
					temp2.buttonRemove.setTag(String.valueOf(i));
				}
				if(size == 1){
					mSubCatLayoutList.get(0).buttonRemove.setVisibility(View.INVISIBLE);
				}
				removeCatOrSubCat(name, false);
			}
		};
		mChangeIconClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = v.getTag().toString();
				int index = Integer.parseInt(tag);
				startChangeIconDialog(index);
			}
		};
		mAddButtonListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add button tagged "category" adds a category, and any other tag adds a
				// subcategory.
				if (v.getTag().toString().equals("category")) {
					addCategoryOrSubcategory(true);
				} else {
					addCategoryOrSubcategory(false);
				}
			}
		};
		mClosePanelListener = new OnClickListener() {

			public void onClick(View v) {
				// Hides only the subcategory panel and leaves the category panel open.
				hideShowPanel(true, false);
			}
		};
	}

}
