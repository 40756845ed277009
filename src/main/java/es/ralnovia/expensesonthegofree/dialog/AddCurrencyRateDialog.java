/*
 * Collects two amounts, one in a local currency and one in a reference currency, and returns their
 * ratio through ReadyListener together with the list position it was given. The constructor only
 * stores the currency names, position and listener; the views exist only after onCreate sets the
 * layout, so all wiring happens in getLayoutIDs. Save computes and reports the rate, the delete
 * button reports -30 for the same position, and cancel closes without calling back.
 */
package es.ralnovia.expensesonthegofree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import es.ralnovia.expensesonthegofree.R;

public class AddCurrencyRateDialog extends Dialog {

	private Button mButtonSave, mButtonCancel;
	private ImageButton mButtonDelete;
	private TextView mTextViewLocalCurrency, mTextViewRefCurrency;
	private EditText mEditTextLocal, mEditTextRef;
	private String mLocalCurr, mRefCurr;
	/**
	 * Handed back unchanged in every callback so the caller can tell which entry the rate belongs
	 * to.
	 */
	private int mPosition;

	/** This is the primary object from which we get the values the user enters.
	 * 
	 */
	private ReadyListener mReadyListener;

	public interface ReadyListener
	{
		public void ready(int position, Float rate);

	}

	/** Constructor of dialog
	 * 
	 * @param context
	 * @param readyListener
	 */
	public AddCurrencyRateDialog(Context context, String localCurrency, String refCurrency, 
			int position, ReadyListener readyListener)
	{
		super(context);
		mReadyListener = readyListener;
		mRefCurr = refCurrency;
		mLocalCurr = localCurrency;
		mPosition = position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addlocalcurrencyrate);
		setTitle(R.string.Add_Currency_Rate);
		getLayoutIDs();
	}

	private void getLayoutIDs()
	{
		mEditTextLocal = (EditText) findViewById(R.id.editTextLocalRateDialog);
		mEditTextRef = (EditText) findViewById(R.id.editTextRefRateDialog);
		// Both amounts start at 1, so saving without editing reports a rate of 1.
		mEditTextLocal.setText("1");
		mEditTextRef.setText("1");

		mTextViewLocalCurrency = (TextView) findViewById(R.id.textViewLocalCurrencyDialog);
		mTextViewRefCurrency = (TextView) findViewById(R.id.textViewRefCurrencyDialog);
		mTextViewLocalCurrency.setText(" " + mLocalCurr);
		mTextViewRefCurrency.setText(" " + mRefCurr + " = ");

		mButtonSave = (Button) findViewById(R.id.buttonSaveRateDialog);
		mButtonSave.setOnClickListener(new SaveListener());

		mButtonCancel = (Button) findViewById(R.id.buttonCancelRateDialog);
		mButtonCancel.setOnClickListener(new CancelListener());

		mButtonDelete = (ImageButton) findViewById(R.id.imageButtonAddLocalCurrencyDeleteDialog);
		mButtonDelete.setOnClickListener(new RemoveListener());
	}


	private class SaveListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			// Stays -30 if either text fails to parse, which is the same value the delete button
			// sends.
			float rate = -30;
			try {	
				float deno = Float.parseFloat(mEditTextLocal.getText().toString());
				float num = Float.parseFloat(mEditTextRef.getText().toString());
				// Local amount over reference amount: entering 150 and 1 gives 150. A reference
				// amount of 0 does not throw, because float division yields an infinite or NaN
				// rate instead.
				rate = deno/num;
			} catch(Exception e) {}

			mReadyListener.ready(mPosition, rate);

			dismiss();
			return;
		}

	}

	private class RemoveListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			mReadyListener.ready(mPosition, -30f);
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
