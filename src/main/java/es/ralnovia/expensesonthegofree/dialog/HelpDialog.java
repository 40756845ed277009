/*
 * Shows a help screen with two text sections, questions and tricks, each shown or hidden by its
 * own toggle button, while the back button closes it. Both sections start hidden when the dialog
 * is created.
 */
package es.ralnovia.expensesonthegofree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import es.ralnovia.expensesonthegofree.R;

public class HelpDialog extends Dialog {

	TextView mTextViewQA, mTextViewTricks;
	ToggleButton mButtonQA, mButtonTricks;

	public HelpDialog(Context context)
	{
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_help);

		Button buttonBack = (Button) findViewById(R.id.buttonBackHelpDialog);
		buttonBack.setOnClickListener(new CancelListener());

		mTextViewQA = (TextView) findViewById(R.id.textHelpQuestions);
		mTextViewTricks = (TextView) findViewById(R.id.textHelpTricks);

		mButtonQA = (ToggleButton) findViewById(R.id.toggleButtonHelpShowLayout1);
		mButtonQA.setOnClickListener(new ButtonQAListener());
		mTextViewQA.setVisibility(View.GONE);
		mButtonTricks = (ToggleButton) findViewById(R.id.toggleButtonHelpShowLayout2);
		mButtonTricks.setOnClickListener(new ButtonTricksListener());
		mTextViewTricks.setVisibility(View.GONE);
	}

	/**
	 * Each of the two section listeners binds one toggle to one text view in the same way.
	 */
	private class ButtonQAListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			// A ToggleButton flips its checked state before the click listener runs, so isChecked
			// already reflects the new state and the section follows it.
			if(mButtonQA.isChecked()) mTextViewQA.setVisibility(View.VISIBLE);
			else mTextViewQA.setVisibility(View.GONE);
			return;
		}
	}
	
	private class ButtonTricksListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			if(mButtonTricks.isChecked()) mTextViewTricks.setVisibility(View.VISIBLE);
			else mTextViewTricks.setVisibility(View.GONE);
			return;
		}
	}

	private class CancelListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			dismiss();
			return;
		}
	}

}
