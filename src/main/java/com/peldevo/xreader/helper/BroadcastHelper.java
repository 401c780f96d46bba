/*
 * Sends an intent with the BROADCAST_REFRESH_FOLDERS action through the given context to
 * registered receivers.
 */
package com.peldevo.xreader.helper;

import android.content.Context;
import android.content.Intent;

import com.peldevo.xreader.XGConstants;

public class BroadcastHelper {

    public static void refreshFoldersBroadcast(Context context) {
        Intent i = new Intent(XGConstants.BROADCAST_REFRESH_FOLDERS);
        context.sendBroadcast(i);
    }

}
