/*
 * Gives cached access to app package details, a device identifier and network state, all through
 * one application context taken when the class loads. The package info and device id are looked up
 * on first request, kept in public static fields, and returned from there afterwards. A failed
 * package lookup leaves its cache empty, so the next call tries again.
 */
package com.peldevo.xreader.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.peldevo.xreader.App;

public class CommonUtils {    
    
    /**
     * Captured once at class load; every method below reads from it.
     */
    public static Context sContext = App.getInstance();
    
    public static PackageInfo sPackageInfo = null;
    
    public static String sDeviceId = null;

    public static int getCurrentVersionCode(){
        PackageInfo packageInfo = getPackageInfo();
        // Falls back to 1 when the package lookup failed.
        return packageInfo != null ? packageInfo.versionCode : 1;
    }
    
    public static String getVersionName(){
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo != null ? packageInfo.versionName : "";
    }
    
    public static PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        
        if (sPackageInfo != null) {
            pi = sPackageInfo;
        } else {
            try {
                PackageManager pm = sContext.getApplicationContext().getPackageManager();
                String name = sContext.getPackageName();
                // Flag 0 asks for no extra sections, only basic fields such as the version code
                // and name.
                sPackageInfo = pm.getPackageInfo(name, 0);  
                pi = sPackageInfo;
            } catch (Exception e) {
    
            }
        }
        
        return pi;
    }
    
    public static String getDeviceId() {
        if (sDeviceId != null) {
            return sDeviceId;
        } else {
            TelephonyManager tm = (TelephonyManager)sContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            sDeviceId = tm.getDeviceId();
            // When telephony gives no id, the Android ID setting is used instead, and whichever
            // value results is cached.
            if (sDeviceId == null) {
                sDeviceId = Settings.System.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return sDeviceId;
        }
    }
    
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager)sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }
    
}
