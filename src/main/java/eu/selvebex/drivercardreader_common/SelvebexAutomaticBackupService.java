package eu.selvebex.drivercardreader_common;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class SelvebexAutomaticBackupService  extends JobService implements TaskAutomaticBackup.CallBackListener {
    public JobParameters params;

    @Override
    public boolean onStartJob(JobParameters Params) {
        // The backup runs in an AsyncTask; the job is finished in callback()

        params = Params;

        TaskAutomaticBackup task = new TaskAutomaticBackup(this, this);
        task.execute(true);

        // True keeps the job running after return.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void callback(Boolean success) {
        // False means the job is not rescheduled, whether or not the backup succeeded.
        jobFinished(params, false);
    }
}
