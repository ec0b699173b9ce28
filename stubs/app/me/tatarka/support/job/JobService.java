/*
 * Stand-in for the job-scheduler backport's JobService (the backport is not served): Android's
 * own android.app.job.JobService, which the platform scheduler binds and runs.
 */
package me.tatarka.support.job;

public abstract class JobService extends android.app.job.JobService {
}
