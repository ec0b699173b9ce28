package com.eldavik.haveeru;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * The application: holds the one article database and the one image disk cache.
 */
public class MyApplication extends Application {

    private static MyApplication sInstance;
    private static DBArticles sDatabase;
    private static DiskLruImageCache sDiskLruCache;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sDatabase = new DBArticles(this);
        sDiskLruCache = new DiskLruImageCache(new File(getCacheDir(), "images"));
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public static DBArticles getWritableDatabase() {
        return sDatabase;
    }

    public static DiskLruImageCache getDiskLruCache() {
        return sDiskLruCache;
    }

    /**
     * The commenter's name kept after a comment was sent, null when none.
     */
    public static String getUserName() {
        return Utils.readFromPreferences(sInstance, Utils.KEY_USER, null);
    }
}
