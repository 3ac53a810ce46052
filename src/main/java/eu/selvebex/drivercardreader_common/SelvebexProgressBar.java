/*
 * Shows and hides one shared progress dialog held in the static field progressbar. Show always
 * hides any earlier dialog first, so at most one exists at a time. When the context is an
 * Activity, Show keeps its screen on and Hide clears that flag.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public abstract class SelvebexProgressBar
{

	public static AlertDialog progressbar = null;

	public static void Hide(Context context)
	{
		// Does nothing when no dialog is showing, including clearing the keep-screen-on flag. The
		// field is reset to null even if dismiss throws.
		if (progressbar != null)
		{
			try
			{
				progressbar.dismiss();
				progressbar = null;
			} catch (Exception e)
			{
				progressbar = null;
			}
			try
			{
				if (context instanceof Activity)
				{
					Activity act = (Activity) context;
					act.getWindow().clearFlags(
							android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			} catch (Exception e)
			{
			}
		}
	}

	public static void Show(Context context)
	{
		Show(context, context.getString(R.string.processing));
	}

	public static void Show(Context context, String message)
	{
		// Hide is called first so an earlier dialog is dismissed before the field is overwritten.
		Hide(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View progressbarView = inflater.inflate(R.layout.dialog_progressbar, null);

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setView(progressbarView);
		progressbar = alert.create();

		TextView textMessage = progressbarView.findViewById(R.id.textViewMessage);
		textMessage.setText(message);
		textMessage.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWhite));

		progressbar.show();

		try
		{
			if (context instanceof Activity)
			{
				Activity act = (Activity) context;
				// Set after show so the screen stays on while the dialog is up; Hide later clears
				// the flag using whichever context it receives.
				act.getWindow().addFlags(
						android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e)
		{
		}
	}
}
