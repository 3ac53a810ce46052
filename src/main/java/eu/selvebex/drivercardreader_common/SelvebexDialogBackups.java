/*
 * Turns the server's backup list into one list dialog with a three-line item per backup. Tapping
 * an item opens a second dialog that asks yes or no, and only Yes passes the tapped InfoBackup to
 * SelvebexServer.RestoreAppData. Items and list share their indices, so the tapped position picks
 * the backup directly. Nothing is shown when the context is a finishing Activity, and an exception
 * raised while the list is built is caught and dropped.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

/**
 * The backups the server keeps for this account (or device), newest first as the server lists them. Picking one
 * asks before SelvebexServer.RestoreAppData merges it into the archive.
 */
public abstract class SelvebexDialogBackups {

    /**
     * One backup of the server's list (ActivityArchive.GetBackupListFromCloud). id and the two checksums name it
     * when it is fetched; device, initiator, dddnum and created are shown.
     */
    public static class InfoBackup {
        public String id;
        public String md5_database;
        public String md5_configuration;
        public String device;
        public String initiator;
        public String dddnum;
        public String created;

        public InfoBackup(String id, String md5_database, String md5_configuration, String account, String uuid, String ver_num, String ver_api, String device, String initiator, String dddnum, String created) {
            this.id = id;
            this.md5_database = md5_database;
            this.md5_configuration = md5_configuration;
            this.device = device;
            this.initiator = initiator;
            this.dddnum = dddnum;
            this.created = created;
        }
    }

    public static void Show(final Context context, final ArrayList<InfoBackup> listInfoBackups) {
        try {
            if ((context instanceof Activity)) {
                if (((Activity) context).isFinishing()) return;
            }
            // The items array is filled in list order, so dialog position i is always
            // listInfoBackups.get(i). An empty list gives a dialog with a title and no rows.
            String[] items = new String[listInfoBackups.size()];
            for (int i = 0; i < listInfoBackups.size(); i++) {
                InfoBackup infoBackup = listInfoBackups.get(i);
                // "manual" from the archive menu, anything else from the automatic backup service
                String initiator = context.getString(infoBackup.initiator.equals("manual") ? R.string.backup_initiator_manual : R.string.backup_initiator_service);
                // Each item reads created, then device, then a line such as "<manual label>,
                // <dddnum label>: 3" for initiator "manual" and dddnum "3". A null initiator
                // throws on equals, and the outer catch turns that into no dialog.
                items[i] = infoBackup.created + "\n" + infoBackup.device + "\n" + initiator + ", " + context.getString(R.string.backup_dddnum) + ": " + infoBackup.dddnum;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
            builder.setTitle(Selvebex.getAppName());
            builder.setIcon(Selvebex.id_ic_launcher);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The backup is held in a final local so the Yes listener can still reach it
                    // after this handler returns. The framework dismisses the list dialog on an
                    // item tap.
                    final InfoBackup infoBackup = listInfoBackups.get(which);
                    AlertDialog.Builder gdialog = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
                    gdialog.setTitle(Selvebex.getAppName());
                    gdialog.setIcon(Selvebex.id_ic_launcher);
                    gdialog.setMessage(R.string.question_restore_cloud);
                    gdialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The restore starts only after this confirmation. No, or dismissing
                            // the dialog, leaves the archive unchanged.
                            SelvebexServer.RestoreAppData(context, infoBackup);
                        }
                    });
                    gdialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    gdialog.show();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }
}
