/*
 * Shows a short toast with the given text, using the application instance as its context.
 */
package com.peldevo.xreader.utils;

import android.widget.Toast;

import com.peldevo.xreader.App;

public class ToastUtils {

    /**
     * 在主线程调用
     */
    public static void toastShow(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

}
