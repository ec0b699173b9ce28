package com.eldavik.haveeru;

import android.app.job.JobParameters;

import com.eldavik.haveeru.article.Article;

import java.util.ArrayList;

import me.tatarka.support.job.JobService;

/**
 * The background refresh that MainActivity schedules: loads the latest articles through myTask
 * and finishes the job once they are stored.
 */
public class MyService extends JobService implements onArticlesLoadedListner {

    private JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParameters = params;
        new myTask(this).execute();
        // the work goes on in myTask
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void onArticlesLoaded(ArrayList<Article> articles, boolean newArticles, String errorMessage) {
        L.m("background refresh done, new articles: " + newArticles);
        // a failed load is tried again after the backoff
        jobFinished(jobParameters, errorMessage != null);
    }
}
