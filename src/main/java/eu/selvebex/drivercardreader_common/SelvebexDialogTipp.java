/*
 * Shows a tip in a dialog whose only button closes it. The dialog is kept in dialog_tipp, so other
 * code can reach the one shown last. Each call replaces that reference.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a tip (Tipp) over a screen; an empty tip shows nothing.
 */
public abstract class SelvebexDialogTipp {

    public static AlertDialog dialog_tipp = null;

    public static void Show(Activity activity, String tipp) {
        // tipp must not be null, since equals is called on it. A finishing activity gets no
        // dialog.
        if (tipp.equals("") || activity.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.myAlertDialogTheme);
        builder.setTitle(R.string.tipp_header);
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setMessage(tipp);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog_tipp = builder.create();
        dialog_tipp.show();
    }
}
