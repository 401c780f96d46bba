/*
 * Stores the article font size offset as a long in the "article_setting" store; it defaults to 0.
 */
package com.peldevo.xreader.store.setting;

import com.peldevo.xreader.utils.PreferenceBase;

public class ArticleSetting extends PreferenceBase{
    
    private static final String ARTICLE_SETTING_FILE_NAME_STRING = "article_setting";
    
    //字体大小
    private static final String KEY_FONT_SIZE = "font_size";
    /**
     * Bounds for the offset; setFontSize stores whatever int it is given, so callers keep values
     * between them.
     */
    public static final int MAX_FONT_SIZE = 5;
    public static final int MIN_FONT_SIZE = -5;
    public static int getFontSize() {
        return (int)getLongPreference(ARTICLE_SETTING_FILE_NAME_STRING, KEY_FONT_SIZE, 0);
    }
    public static void setFontSize(int fontsize){
        saveLongPreference(ARTICLE_SETTING_FILE_NAME_STRING, KEY_FONT_SIZE, fontsize);
    }
    
}
