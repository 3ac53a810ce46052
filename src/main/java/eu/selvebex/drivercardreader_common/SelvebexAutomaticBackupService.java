package eu.selvebex.drivercardreader_common;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class SelvebexAutomaticBackupService  extends JobService implements TaskAutomaticBackup.CallBackListener {
    public JobParameters params;

    public static final int JOB_ID = 1;

    /**
     * Schedules the daily automatic backup when the pro app has the AutomaticBackup setting on, and cancels it
     * otherwise. A job already scheduled is left as it is, so calling this at every start does not put it off.
     */
    public static void Schedule(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (Selvebex.checkPro() && Datasets.getAutomaticBackup()) {
            if (jobScheduler.getPendingJob(JOB_ID) == null) {
                JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, SelvebexAutomaticBackupService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPeriodic(24 * 60 * 60 * 1000L)
                        .build();
                jobScheduler.schedule(jobInfo);
            }
        } else {
            jobScheduler.cancel(JOB_ID);
        }
    }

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
