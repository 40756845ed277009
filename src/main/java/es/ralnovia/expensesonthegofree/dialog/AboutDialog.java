/*
 * Shows the app name as the dialog title and the installed version name, read from the package
 * manager. If the package lookup fails, the version text is hidden rather than left blank. A back
 * button dismisses the dialog.
 */
package es.ralnovia.expensesonthegofree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import es.ralnovia.expensesonthegofree.R;

/**
 * About screen: the name and the version of the app.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context)
	{
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or both lookups return null.
		setContentView(R.layout.dialog_about);
		setTitle(R.string.app_name);

		TextView textVersion = (TextView) findViewById(R.id.textViewVersionAboutDialog);
		try {
			textVersion.setText(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			textVersion.setVisibility(View.GONE);
		}

		Button buttonBack = (Button) findViewById(R.id.buttonBackAboutDialog);
		buttonBack.setOnClickListener(new CancelListener());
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
