/*
 * Turns a past timestamp in milliseconds into a short Chinese label: fixed text under a minute,
 * whole minutes under an hour, whole hours under a day, a yesterday label for the next day, and a
 * formatted calendar date beyond that.
 */
package com.peldevo.xreader.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeTime {
    
    private static final long ONE_MINUTE = 60 * 1000;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;
    
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    
    public static String format(long time) {
        Date now = new Date();
        long diff = now.getTime() - time;
        String relativeTime = null;
        // A timestamp in the future gives a negative difference and lands here too.
        if (diff < ONE_MINUTE) {
            relativeTime= "刚刚";
        } else if (diff < ONE_HOUR) {
            long minutes = toMinutes(diff);
            relativeTime = String.valueOf(minutes) + " 分钟前";
        } else if (diff < ONE_DAY) {
            long hours = toHours(diff);
            relativeTime = String.valueOf(hours) + " 小时前";
        } else if (toDays(diff) == 1) {
            relativeTime = "昨天";
        } else {
            relativeTime = simpleDateFormat.format(time);
        }
        return relativeTime;
    }
    
    private static long toDays(long diff) {
        return toHours(diff) / 24;
    }
    
    private static long toHours(long diff) {
        return toMinutes(diff) / 60;
    }
    
    private static long toMinutes(long diff) {
        return toSeconds(diff) / 60;
    }
    
    private static long toSeconds(long diff) {
        return diff / 1000;
    }
    
}
