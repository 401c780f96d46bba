/*
 * Creates a touchable, focusable popup around the given view and size. It takes a color background
 * from resources and allows outside touches, so a tap elsewhere closes it.
 */
package com.peldevo.xreader.helper;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.peldevo.xreader.R;

public class PopupWindowHelper {

    public static PopupWindow getFontSizePopupWindow(Activity activity, View view, int width, int height) {
        PopupWindow popupWindow = new PopupWindow(view, width, height);
        popupWindow.setTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(
                R.color.article_fontsize_panel_bg));

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();

        return popupWindow;
    }
}
