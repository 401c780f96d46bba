/*
 * Sends throwables to the Android error log under one fixed tag.
 */
package com.peldevo.xreader.utils;

import android.util.Log;

public class Logs {
    
    public static final String TAG = "xreader";

    public static void e(Throwable t) {
        Log.e(TAG, TAG, t);
    }

}
