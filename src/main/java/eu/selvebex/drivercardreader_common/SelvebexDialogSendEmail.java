/*
 * Shows a one-button success message naming the address the card file was mailed to. If the
 * context is an Activity that is already finishing, nothing is shown. The dialog is built and
 * shown in one step, and no reference to it is kept.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Tells that the server has sent the card file by mail to address (SelvebexServer.SendDddInMail answered "1").
 */
public abstract class SelvebexDialogSendEmail {

    public static void Show(final Context context, String address) {
        try {
            // Only an Activity can be finishing, so any other context goes straight to building
            // the dialog.
            if ((context instanceof Activity)) {
                if (((Activity) context).isFinishing()) return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
            builder.setTitle(context.getString(R.string.information_success_header));
            builder.setIcon(Selvebex.id_ic_launcher);
            // The address goes on its own line below the success text.
            builder.setMessage(context.getString(R.string.sendmail_successful) + "\n" + address);
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                // The listener is empty because pressing an AlertDialog button already closes the
                // dialog.
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }
}
