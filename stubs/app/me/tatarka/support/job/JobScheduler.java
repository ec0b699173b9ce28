/*
 * Stand-in for the job-scheduler backport's JobScheduler (the backport is not served): it hands
 * each job to Android's own android.app.job.JobScheduler.
 */
package me.tatarka.support.job;

import android.content.Context;

public class JobScheduler {

    private final android.app.job.JobScheduler platformScheduler;

    private JobScheduler(Context context) {
        platformScheduler = (android.app.job.JobScheduler)
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static JobScheduler getInstance(Context context) {
        return new JobScheduler(context.getApplicationContext());
    }

    public int schedule(JobInfo job) {
        return platformScheduler.schedule(job.platformJob);
    }
}
