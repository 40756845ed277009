/*
 * Shows a single hint section, picked by the int passed to the constructor, and reports on close
 * whether that hint should be shown again. onCreate hides all seven sections and then makes
 * exactly one visible. The callback fires only from the layout's back button; dismissing the
 * dialog any other way reports nothing.
 */
package es.ralnovia.expensesonthegofree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import es.ralnovia.expensesonthegofree.R;

public class HelpExpensesDialog extends Dialog {

	private ToggleButton mShowAgainButton;
	private boolean mShowAgain = true;
	private int mWhichHint;
	/**
	 * Values for the which argument; each selects one section of the layout.
	 */
	public static final int SHOW_AUDIO = 0;
	public static final int SHOW_LOCATION = 1;
	public static final int SHOW_INCOME = 2;
	public static final int SHOW_PIC = 3;
	public static final int SHOW_CURR = 4;
	public static final int SHOW_TAB = 5;
	public static final int SHOW_CATEGORY = 6;

	/** This is the primary object from which we get the values the user enters.
	 * 
	 */
	private ReadyListener mReadyListener;

	public interface ReadyListener
	{
		/**
		 * whichHint is the same value passed to the constructor, so one listener can serve several
		 * hints.
		 */
		public void ready(int whichHint, boolean showAgain);

	}

	/** Constructor of dialog
	 * 
	 * @param context
	 * @param readyListener
	 */
	public HelpExpensesDialog(Context context, int which, ReadyListener readyListener)
	{
		super(context);
		mWhichHint = which;
		mReadyListener = readyListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_help_expenses);

		Button buttonBack = (Button) findViewById(R.id.buttonBackHelpExpensesDialog);
		buttonBack.setOnClickListener(new BackListener());

		LinearLayout layoutAudio = (LinearLayout) findViewById(R.id.linearLayoutHelpAudioDialog);
		LinearLayout layoutLocation = (LinearLayout) findViewById(R.id.linearLayoutHelpLocDialog);
		LinearLayout layoutIncome = (LinearLayout) findViewById(R.id.linearLayoutHelpIncomeDialog);
		LinearLayout layoutPic = (LinearLayout) findViewById(R.id.linearLayoutHelpPicDialog);
		LinearLayout layoutCurrency = (LinearLayout) findViewById(R.id.linearLayoutHelpCurrencyDialog);
		LinearLayout layoutTab = (LinearLayout) findViewById(R.id.linearLayoutHelpTabDialog);
		LinearLayout layoutCategory = (LinearLayout) findViewById(R.id.linearLayoutHelpCategoryDialog);

		// Hiding everything first means the switch only has to turn one section on.
		layoutAudio.setVisibility(View.GONE);
		layoutLocation.setVisibility(View.GONE);
		layoutIncome.setVisibility(View.GONE);
		layoutPic.setVisibility(View.GONE);
		layoutCurrency.setVisibility(View.GONE);
		layoutTab.setVisibility(View.GONE);
		layoutCategory.setVisibility(View.GONE);

		switch(mWhichHint) {
		case SHOW_AUDIO:
			layoutAudio.setVisibility(View.VISIBLE);
			break;
		case SHOW_LOCATION:
			layoutLocation.setVisibility(View.VISIBLE);
			break;
		case SHOW_INCOME:
			layoutIncome.setVisibility(View.VISIBLE);
			break;
		case SHOW_PIC:
			layoutPic.setVisibility(View.VISIBLE);
			break;
		case SHOW_CURR:
			layoutCurrency.setVisibility(View.VISIBLE);
			break;
		case SHOW_CATEGORY:
			layoutCategory.setVisibility(View.VISIBLE);
			break;
		// SHOW_TAB has no case of its own and lands here, as does any value outside 0 to 6.
		default:
			//show tab hint
			layoutTab.setVisibility(View.VISIBLE);
			break;
		}

		mShowAgainButton = (ToggleButton) findViewById(R.id.toggleButtonDoShowAgainHelpDialog);
		// The toggle always starts checked, and a checked toggle means the hint should not come
		// back, so closing without touching it turns the hint off.
		mShowAgainButton.setChecked(true);

	}

	private class BackListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			// Reset on every click, then inverted from the toggle: checked reports false,
			// unchecked reports true.
			mShowAgain = true;
			if(mShowAgainButton.isChecked()) mShowAgain = false;
			mReadyListener.ready(mWhichHint, mShowAgain);
			dismiss();
			return;
		}
	}

}
