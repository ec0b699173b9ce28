package com.eldavik.haveeru;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Helpers shared by the activities: JSON checks, dialogs, preferences and cache keys.
 */
public class Utils {

    /**
     * Preference key under which ActivityComment keeps the commenter's name.
     */
    public static final String KEY_USER = "user";

    /**
     * True when the object has the name with a value other than null.
     */
    public static boolean contains(JSONObject jsonObject, String name) {
        return jsonObject != null && jsonObject.has(name) && !jsonObject.isNull(name);
    }

    /**
     * Shows an alert with the message. A button whose label is empty is left out; both buttons
     * only close the dialog.
     */
    public static void showMessage(Context context, String message, boolean cancelable,
                                   String positive, String negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        if (positive != null && !positive.isEmpty()) {
            builder.setPositiveButton(positive, close);
        }
        if (negative != null && !negative.isEmpty()) {
            builder.setNegativeButton(negative, close);
        }
        builder.create().show();
    }

    /**
     * Writes to the private "preferences" file. apply() saves in the background, so the call
     * returns before the write reaches disk.
     */
    public static void saveToPreferences(Context context, String preferenceName, String prefValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, prefValue);
        editor.apply();

    }

    /**
     * Returns defValue when the key has never been written.
     */
    public static String readFromPreferences(Context context, String prefName, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString(prefName, defValue);
    }

    /**
     * Turns an image URL, or a Volley ImageLoader cache key ("#W0#H0#S7" before the URL), into a
     * DiskLruCache key: lower case letters, digits, '_' and '-', at most 120 characters. The same
     * URL always gives the same key, and a key given back comes out unchanged.
     */
    public static String trimKey(String url) {
        String key = url.replaceFirst("^#W\\d+#H\\d+(#S\\d+)?", "")
                .toLowerCase().replaceAll("[^a-z0-9_-]", "_");
        return key.length() > 120 ? key.substring(key.length() - 120) : key;
    }

    /**
     * True once a commenter's name has been kept.
     */
    public static boolean isUserLoggedIn(Context context) {
        return readFromPreferences(context, KEY_USER, null) != null;
    }

    /**
     * Records a user action. The app has no analytics service, so the event is logged.
     */
    public static void sendHit(String category, String action, String label) {
        L.m("hit " + category + " / " + action + " / " + label);
    }
}
