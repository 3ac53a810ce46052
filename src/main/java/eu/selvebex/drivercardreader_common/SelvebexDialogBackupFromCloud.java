package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

/**
 * Tells how a restore from the server went. When the dialog is closed, handler (if any) gets a message, so the
 * caller can go on (ActivityArchive.RestoreAppData then offers the configuration of the backup).
 */
public abstract class SelvebexDialogBackupFromCloud {

    public static void Show(final Context context, String message, final Handler handler) {
        try {
            if ((context instanceof Activity)) {
                if (((Activity) context).isFinishing()) return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
            builder.setTitle(context.getString(R.string.information_success_header));
            builder.setIcon(Selvebex.id_ic_launcher);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }
}
