/*
 * Reads the Android OS release string and the device model from the platform's Build constants.
 */
package com.peldevo.xreader.utils;

import android.os.Build;

public class DeviceUtils {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

}
