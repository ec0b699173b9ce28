/*
 * Stores Volley ImageLoader bitmaps as PNG entries in a DiskLruCache. ImageLoader calls getBitmap
 * before a network fetch and putBitmap after one. When opening the cache fails, the cache field
 * stays null and both methods quietly do nothing, so images are then always fetched again.
 */
package com.eldavik.haveeru;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Images kept on disk as PNG, so they outlive the process. Keys go through Utils.trimKey, so an
 * ImageLoader cache key and the plain image URL find the same entry.
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {

    /**
     * Bumping APP_VERSION makes DiskLruCache discard existing entries on open. VALUE_COUNT 1 gives
     * each entry a single stream, at index 0. MAX_SIZE is 10 × 1024 × 1024 = 10,485,760 bytes;
     * beyond that, least recently used entries are evicted.
     */
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;
    private static final long MAX_SIZE = 10 * 1024 * 1024;

    private DiskLruCache mDiskCache;

    public DiskLruImageCache(File directory) {
        try {
            mDiskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, MAX_SIZE);
        } catch (IOException e) {
            L.m("image cache not opened " + e);
        }
    }

    @Override
    public Bitmap getBitmap(String url) {
        if (mDiskCache == null) {
            return null;
        }
        try {
            DiskLruCache.Snapshot snapshot = mDiskCache.get(Utils.trimKey(url));
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            try {
                // Closing the snapshot in finally also closes its stream, even when decoding
                // throws. decodeStream returns null for data it cannot decode.
                return BitmapFactory.decodeStream(in);
            } finally {
                snapshot.close();
            }
        } catch (IOException e) {
            L.m("image cache read failed " + e);
            return null;
        }
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (mDiskCache == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = mDiskCache.edit(Utils.trimKey(url));
            // edit returns null while another edit of the same key is open, so a concurrent write
            // of that image is skipped.
            if (editor == null) {
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            // PNG is lossless, so the quality argument 100 has no effect.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (written) {
                editor.commit();
                mDiskCache.flush();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            L.m("image cache write failed " + e);
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }
}
