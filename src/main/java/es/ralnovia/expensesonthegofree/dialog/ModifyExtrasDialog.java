/*
 * Edits three price multipliers, tip, card fee and discount, by showing each as a whole percentage
 * and converting the entries back on save. A tip of 1.15 appears as 15, a card fee of 1.03 as 3,
 * and a discount factor of 0.80 as 20, since the discount is stored as the fraction kept. Save
 * checks each result against its range, replaces out-of-range values with a fixed default, and
 * reports all three at once.
 */
package es.ralnovia.expensesonthegofree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import es.ralnovia.expensesonthegofree.R;

public class ModifyExtrasDialog extends Dialog {

	private float mTip, mCardFee, mDiscount;
	private Button mButtonSave, mButtonCancel;
	private EditText mEditTextTip, mEditTextCardFee, mEditTextDiscount;

	/** This is the primary object from which we get the values the user enters.
	 * 
	 */
	private ReadyListener mReadyListener;

	public interface ReadyListener
	{
		public void ready(float tip, float cardFee, float discount);
	}

	/** Constructor of dialog
	 * 
	 * @param context
	 * @param readyListener
	 */
	public ModifyExtrasDialog(Context context, float tip, float cardFee, float discount, ReadyListener readyListener)
	{
		super(context);
		mReadyListener = readyListener;
		mTip = tip;
		mCardFee = cardFee;
		mDiscount = discount;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modifyextras);
		getLayoutIDs();
	}

	private void getLayoutIDs()
	{
		mEditTextTip = (EditText) findViewById(R.id.editTextTipDialog);
		mEditTextCardFee = (EditText) findViewById(R.id.editTextCardFeeDialog);
		mEditTextDiscount = (EditText) findViewById(R.id.editTextDiscountDialog);
		
		// Rounding removes float noise: (1.15f - 1) * 100 is close to 15 but not exact, and rounds
		// to 15.
		int temp = Math.round((mTip - 1) * 100);
		mEditTextTip.setText("" + temp);
		
		temp = Math.round((mCardFee - 1) * 100);
		mEditTextCardFee.setText("" + temp);
		
		temp = Math.round((1 - mDiscount) * 100);
		mEditTextDiscount.setText("" + temp);
		
		mButtonSave = (Button) findViewById(R.id.buttonSaveModifyExtrasDialog);
		mButtonSave.setOnClickListener(new SaveListener());

		mButtonCancel = (Button) findViewById(R.id.buttonCancelModifyExtrasDialog);
		mButtonCancel.setOnClickListener(new CancelListener());

	}

	
	private class SaveListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			String tag = mEditTextTip.getText().toString();
			// Empty or non-numeric text reads as -1, which lies outside every range below, so the
			// field falls back to its default value.
			float tip = -1;
			try {
				tip = Float.parseFloat(tag);
			} catch (NumberFormatException e) {}
			// 15 becomes 1.15; -5 becomes 0.95 and falls back to 1.15. The upper bound is
			// exclusive here, so 100 is rejected.
			tip = 1 + (tip/100.0f);
			if(tip < 1 || tip >= 2) tip = 1.15f;

			float cardFee = -1;
			try {
				cardFee = Float.parseFloat(mEditTextCardFee.getText().toString());
			} catch (NumberFormatException e) {}
			cardFee = 1 + (cardFee/100.0f);
			// Unlike the tip, the upper bound is inclusive, so 100 gives 2.0 and is kept.
			if(cardFee < 1 || cardFee > 2) cardFee = 1.03f;

			float discount = -1;
			try {
				discount = Float.parseFloat(mEditTextDiscount.getText().toString());
			} catch (NumberFormatException e) {}
			// 20 becomes 0.80; 150 gives -0.5 and falls back to 0.80. 0 and 100 are both accepted,
			// giving 1.0 and 0.0.
			discount = 1 - (discount/100.0f);
			if(discount < 0 || discount > 1) discount = .80f;

			mReadyListener.ready(tip, cardFee, discount);

			dismiss();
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
