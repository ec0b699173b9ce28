/*
 * Runs one load of the latest articles. doInBackground fetches and parses the list, compares
 * postids with the newest stored one and hands the list to DBArticles. onPostExecute then reports
 * the list, whether anything new arrived and any error message to the listener on the main thread.
 * The two result fields are written in the background step and read only after it ends.
 */
package com.eldavik.haveeru;

import android.os.AsyncTask;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;
import com.eldavik.haveeru.article.Article;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Loads the latest articles from the news API, stores those newer than the last stored postid in
 * DBArticles and tells the listener.
 */
public class myTask extends AsyncTask<Void, Void, ArrayList<Article>> {

    private static final String URL_LATEST = "http://api.haveeru.com.mv/articles/latest/";

    private onArticlesLoadedListner listener;
    /**
     * Each instance can run only once, as AsyncTask allows, so these fields never need resetting.
     */
    private boolean newArticles = false;
    private String errorMessage = null;

    public myTask(onArticlesLoadedListner listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<Article> doInBackground(Void... params) {
        ArrayList<Article> listArticles = new ArrayList<>();
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
        JsonArrayRequest request = new JsonArrayRequest(URL_LATEST, future, future);
        VolleySingleton.getsInstance().getRequestQueue().add(request);
        try {
            // Blocking on the future is allowed here because this runs off the main thread, where
            // Volley delivers the response. After 30 seconds a TimeoutException ends the load as a
            // failure.
            JSONArray response = future.get(30, TimeUnit.SECONDS);
            for (int i = 0; i < response.length(); i++) {
                listArticles.add(parseArticle(response.getJSONObject(i)));
            }
            DBArticles database = MyApplication.getWritableDatabase();
            int lastPostID = database.getLastPostID();
            for (Article article : listArticles) {
                // Any article above the stored maximum marks the load as new. For example, with
                // 60102 stored and 60101 to 60104 received, 60103 and 60104 set the flag.
                if (Integer.valueOf(article.getPostid()) > lastPostID) {
                    newArticles = true;
                }
            }
            // false: bookmarks live on the stored rows, so they are kept
            database.insertHaveeruArticles(listArticles, lastPostID, false);
        } catch (Exception e) {
            // On any failure, including a non-numeric postid, the returned list still holds the
            // articles parsed before it, and the listener gets the message.
            L.m("articles not loaded " + e);
            errorMessage = "Could not load the latest articles. Check your connection and swipe down to try again.";
        }
        return listArticles;
    }

    @Override
    protected void onPostExecute(ArrayList<Article> articles) {
        if (listener != null) {
            listener.onArticlesLoaded(articles, newArticles, errorMessage);
        }
    }

    /**
     * Reads the fields that ArticleActivity's parseJsonResponse reads, with the same defaults.
     */
    private static Article parseArticle(JSONObject json) throws JSONException {
        // Only the first image entry is read; without an image field the URL is the NA
        // placeholder.
        String imageUrl = "NA";
        if (Utils.contains(json, "image")) {
            imageUrl = json.getJSONArray("image").getJSONObject(0).getString("image");
        }
        return new Article(
                json.getString("news_id"),
                field(json, "heading", "NA"),
                field(json, "coverage", "NA"),
                Integer.valueOf(field(json, "timestamp", "0")),
                Integer.valueOf(field(json, "comments", "0")),
                field(json, "last_updated", "0"),
                field(json, "link", "NA"),
                imageUrl);
    }

    private static String field(JSONObject json, String name, String defValue) throws JSONException {
        return Utils.contains(json, name) ? json.getString(name) : defValue;
    }
}
