/*
 * Edits one person's email address and hands the result back through ReadyListener with the list
 * position supplied by the caller. The string "None" stands for no address in both directions: an
 * old value of "None" opens an empty field, and saving text that ExpConst.isValidEmail rejects
 * reports "None". The wipe button only clears the field and leaves the dialog open, while cancel
 * closes it without calling back.
 */
package es.ralnovia.expensesonthegofree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import es.ralnovia.expensesonthegofree.R;
import es.ralnovia.expensesonthegofree.util.ExpConst;

public class AddEmailDialog extends Dialog {

	private ImageButton mButtonDelete;
	private Button mButtonSave, mButtonCancel;
	private EditText mEditEmail;
	private String mOldEmail, mPersonName;
	private int mPosition;
	/**
	 * Kept because building the title in onCreate needs the resources of this context.
	 */
	private Context mCtxt;

	/** This is the primary object from which we get the values the user enters.
	 * 
	 */
	private ReadyListener mReadyListener;

	public interface ReadyListener
	{
		public void ready(int position, String newEmail);
	}

	/** Constructor of dialog
	 * 
	 * @param context
	 * @param readyListener
	 */
	public AddEmailDialog(Context context, String oldEmail, String personName, int position, ReadyListener readyListener)
	{
		super(context);
		mCtxt = context;
		mReadyListener = readyListener;
		mOldEmail = oldEmail;
		mPersonName = personName;
		mPosition = position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addemail);
		setTitle(mCtxt.getResources().getString(R.string.Add_email_for) + " " + mPersonName);

		getLayoutIDs();
	}

	private void getLayoutIDs()
	{	
		mEditEmail = (EditText) findViewById(R.id.editTextEmailDialog);
		// mOldEmail must not be null, since equals is called on it.
		if(!mOldEmail.equals("None")) mEditEmail.setText(mOldEmail);
		else mEditEmail.setText("");

		mButtonSave = (Button) findViewById(R.id.buttonSaveEmailDialog);
		mButtonSave.setOnClickListener(new SaveListener());

		mButtonCancel = (Button) findViewById(R.id.buttonCancelEmailDialog);
		mButtonCancel.setOnClickListener(new CancelListener());

		mButtonDelete = (ImageButton) findViewById(R.id.imageButtonWipeEmailEditTextDialog);
		mButtonDelete.setOnClickListener(new RemoveListener());

	}

	private class SaveListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			String email = mEditEmail.getText().toString();
			// The listener never receives the rejected text itself, only "None".
			if(!ExpConst.isValidEmail(email)) email = "None";

			mReadyListener.ready(mPosition, email);

			dismiss();
			return;
		}

	}

	private class RemoveListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			// Clears the text only; nothing is reported until Save is pressed.
			mEditEmail.setText("");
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
