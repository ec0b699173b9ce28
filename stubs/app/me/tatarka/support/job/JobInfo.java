/*
 * Stand-in for the job-scheduler backport's JobInfo (the backport is not served): it builds
 * Android's own android.app.job.JobInfo.
 */
package me.tatarka.support.job;

import android.content.ComponentName;

public class JobInfo {

    public static final int NETWORK_TYPE_ANY = android.app.job.JobInfo.NETWORK_TYPE_ANY;
    public static final int BACKOFF_POLICY_LINEAR = android.app.job.JobInfo.BACKOFF_POLICY_LINEAR;

    final android.app.job.JobInfo platformJob;

    private JobInfo(android.app.job.JobInfo platformJob) {
        this.platformJob = platformJob;
    }

    public static class Builder {
        private final android.app.job.JobInfo.Builder builder;

        public Builder(int jobId, ComponentName jobService) {
            // Android's own JobInfo.Builder needs API level 21 or later, so this stub works only
            // there, unlike the backport, which also schedules jobs on older Android versions.
            builder = new android.app.job.JobInfo.Builder(jobId, jobService);
        }

        public Builder setPeriodic(long intervalMillis) {
            builder.setPeriodic(intervalMillis);
            return this;
        }

        public Builder setRequiredNetworkType(int networkType) {
            builder.setRequiredNetworkType(networkType);
            return this;
        }

        public Builder setBackoffCriteria(long initialBackoffMillis, int backoffPolicy) {
            builder.setBackoffCriteria(initialBackoffMillis, backoffPolicy);
            return this;
        }

        public JobInfo build() {
            return new JobInfo(builder.build());
        }
    }
}
