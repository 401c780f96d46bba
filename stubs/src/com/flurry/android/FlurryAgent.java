package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent, written for this project: it has the static members
 * that XGFlurryStatistics calls and sends, records and logs nothing.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setLogEvents(boolean logEvents) {
	}

	public static void setUseHttps(boolean useHttps) {
	}

	public static void setVersionName(String versionName) {
	}

	public static void setReportLocation(boolean reportLocation) {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventName) {
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
	}

	public static void onPageView() {
	}

	public static void onError(String errorId, String message, String errorClass) {
	}
}
