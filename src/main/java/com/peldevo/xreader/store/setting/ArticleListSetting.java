/*
 * Keeps article list preferences in the "article_list_setting" store: whether to show
 * descriptions, and a load-count flag that is stored as 0, 1 or 2 and turned into an article count
 * when read.
 */
package com.peldevo.xreader.store.setting;

import com.peldevo.xreader.utils.PreferenceBase;

public class ArticleListSetting extends PreferenceBase{
    
    private static final String ARTICLE_LIST_SETTING_FILE_NAME = "article_list_setting";
    
    //精简模式
    private static String KEY_IS_SHOW_DESCRIPTION = "is_show_description";
    public static boolean getIsShowDescription() {
        return getBoolPreference(ARTICLE_LIST_SETTING_FILE_NAME, KEY_IS_SHOW_DESCRIPTION, false);
    }
    public static void setIsShowDesciption(boolean isShow) {
        saveBoolPreference(ARTICLE_LIST_SETTING_FILE_NAME, KEY_IS_SHOW_DESCRIPTION, isShow);
    }
    
    
    //文章载入数量
    private static final String KEY_ARTICLE_LOAD_COUNT_FLAG = "article_load_count_flag";
    /**
     * Returns the stored flag, not the count; pass it to getArticleLoadCount(int) to get the
     * count.
     */
    public static int getArticleLoadCountFlag() {
        return (int)getLongPreference(ARTICLE_LIST_SETTING_FILE_NAME, KEY_ARTICLE_LOAD_COUNT_FLAG, 0);
    }
    public static int getArticleLoadCount() {
        int filgValue = (int)getLongPreference(ARTICLE_LIST_SETTING_FILE_NAME, KEY_ARTICLE_LOAD_COUNT_FLAG, 0);
        return getArticleLoadCount(filgValue);
    }
    /**
     * Maps flag 0 to 20, 1 to 40 and 2 to 60; any other flag falls through to the starting value
     * of 20.
     */
    public static int getArticleLoadCount(int flag) {
        int count = 20;
        switch (flag) {
        case 0:
            count = 20;
            break;
        case 1:
            count = 40;
            break;
        case 2:
            count = 60;
            break;
        default:
            break;
        }
        return count;
    }
    public static void setArticleLoadCountFlag(int flag) {
        saveLongPreference(ARTICLE_LIST_SETTING_FILE_NAME, KEY_ARTICLE_LOAD_COUNT_FLAG, flag);
    }
    
    
    
}
