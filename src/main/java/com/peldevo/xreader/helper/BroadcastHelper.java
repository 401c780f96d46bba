package com.peldevo.xreader.helper;

import android.content.Context;
import android.content.Intent;

public class BroadcastHelper {

    /**
     * Receivers must filter on this exact action string, spelled as written.
     */
    public static void refreshFoldersBroadcast(Context context) {
        Intent i = new Intent("brodcast_refresh_folders");
        context.sendBroadcast(i);
    }

}
