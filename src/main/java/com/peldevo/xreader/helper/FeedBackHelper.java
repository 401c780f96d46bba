/*
 * Opens the system email composer with a feedback message. The subject carries the current version
 * code, and the body lists system version, phone model and version name, each on its own line.
 */
package com.peldevo.xreader.helper;

import android.app.Activity;

import com.peldevo.xreader.ui.Intents;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.DeviceUtils;

public class FeedBackHelper {

    public static void sendFeedBack(Activity activity) {

        String subject = getFeedBackSubject();
        String content = getFeedBackContent();
        Intents.callSystemEmail(activity, "feedback@reader.example", subject, content);
    }

    private static String getFeedBackSubject() {
        return "Android意见反馈(版本号:"
                + Integer.toString(CommonUtils.getCurrentVersionCode()) + ")";
    }

    private static String getFeedBackContent() {
        String defaultCotent = "";

        defaultCotent += "系统版本:" + DeviceUtils.getSystemVersion() + "\n";
        defaultCotent += "手机型号:" + DeviceUtils.getPhoneModel() + "\n";
        // The trailing blank line leaves room for the user's own text below the device details.
        defaultCotent += "软件版本:" + CommonUtils.getVersionName() + "\n\n";
        return defaultCotent;
    }
}
