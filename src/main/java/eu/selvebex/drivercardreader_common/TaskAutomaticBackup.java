package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.os.AsyncTask;

/**
 * The automatic backup to the server, run by SelvebexAutomaticBackupService, which only the pro app schedules
 * (SelvebexAutomaticBackupService.Schedule). It backs up only with the automatic backup setting on (the job may still
 * be scheduled after the setting was turned off). The parameter is
 * the SILENT flag of ActivityArchive.BackupToCloud: the service has no screen. The listener learns whether a backup
 * was sent off.
 */
public class TaskAutomaticBackup extends AsyncTask<Boolean, Void, Boolean> {

    public interface CallBackListener {
        void callback(Boolean success);
    }

    private final Context context;
    private final CallBackListener listener;

    public TaskAutomaticBackup(Context context, CallBackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        if (!Datasets.getAutomaticBackup()) {
            return false;
        }
        // the job can start the process without any screen having opened the database
        Database.createStaticInstance(context);
        ActivityArchive.BackupToCloud(context, "service", params[0]);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.callback(success);
    }
}
