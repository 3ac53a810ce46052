/*
 * Shows a modal alert dialog with a title, message, app icon and one OK button. Show simply closes
 * on OK, while ShowAndExit cannot be cancelled and ends the app when OK is pressed. Both return
 * without showing anything when the activity is already finishing, and they swallow any exception
 * raised while building or showing the dialog.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public abstract class SelvebexToolDialog {

    public static void Show(final Context context, String error, String message) {
        try {
            if ((context instanceof Activity)) {
                // Skipping here avoids attaching a dialog to a window that is closing.
                if (((Activity) context).isFinishing()) return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
            builder.setTitle(error);
            builder.setIcon(Selvebex.id_ic_launcher);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    public static void ShowAndExit(final Context context, String error, String message) {
        try {
            if ((context instanceof Activity)) {
                if (((Activity) context).isFinishing()) return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
            // Without cancel, back or outside taps cannot dismiss the dialog, so OK and the app
            // exit are the only way out.
            builder.setCancelable(false);
            builder.setTitle(error);
            builder.setIcon(Selvebex.id_ic_launcher);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Selvebex.exitApplication(context);
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }


}
