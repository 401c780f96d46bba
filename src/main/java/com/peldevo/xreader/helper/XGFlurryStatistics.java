/*
 * Thin static wrapper over FlurryAgent for analytics sessions, events, page views and errors.
 * onStartSession applies the agent settings before starting a session with the API key, and
 * onEndSession closes it for the same context. Overloads that take int ids resolve them to strings
 * through the application instance, so event names, keys and values can come from string
 * resources.
 */
package com.peldevo.xreader.helper;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.peldevo.xreader.App;
import com.peldevo.xreader.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class XGFlurryStatistics {

    public final static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Turns off agent logging but keeps event logging, sends over HTTPS, turns off location
     * reporting and lets the agent record uncaught exceptions; it runs on every session start.
     */
    private static void configureFlurry() {
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setUseHttps(true);
        FlurryAgent.setVersionName(CommonUtils.getVersionName());
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setCaptureUncaughtExceptions(true);
    }

    public static void onStartSession(Context context) {
        configureFlurry();
        FlurryAgent.onStartSession(context, FLURRY_API_KEY);
    }

    public static void setEvent(String str) {
        FlurryAgent.logEvent(str);
    }

    public static void setEvent(int resId) {
        Context context = App.getInstance();
        FlurryAgent.logEvent(context.getString(resId));
    }

    public static void setEvent(String eventName, Map<String, String> parameters) {
        FlurryAgent.logEvent(eventName, parameters);
    }

    public static void setEvent(int eventName, Map<String, String> parameters) {
        Context context = App.getInstance();
        FlurryAgent.logEvent(context.getString(eventName), parameters);
    }

    /**
     * Wraps the single key and value in a new map, so the event carries exactly one parameter.
     */
    public static void setEvent(String eventName, String keyName, String value) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(keyName, value);
        setEvent(eventName, parameters);
    }

    /**
     * All three ids are string resources; the resolved key and value become the one map entry.
     */
    public static void setEvent(int eventName, int keyName, int valueName) {
        Context context = App.getInstance();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(context.getString(keyName), context.getString(valueName));
        setEvent(eventName, parameters);
    }

    public static void onPageView() {
        FlurryAgent.onPageView();
    }

    public static void onError(String name, String message, String errorClass) {
        FlurryAgent.onError(name, message, errorClass);
    }

    public static void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
