/*
 * Thin wrappers over Android logging and toasts, with every log line under one tag.
 */
package com.eldavik.haveeru;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Short helpers for logging and toasts.
 */
public class L {

    public static void m(String message) {
        // Concatenating with an empty string turns a null message into the text null.
        Log.d("HAVEERU", "" + message);
    }

    public static void t(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void T(Context context, String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
