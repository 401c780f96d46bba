/*
 * Holds app-wide preferences in the "app_setting" store through PreferenceBase: a version code,
 * the time of the last update check, a show-all flag, and a sliding-menu reset flag that is
 * cleared whenever it is read.
 */
package com.peldevo.xreader.store.setting;

import com.peldevo.xreader.utils.PreferenceBase;

public class AppSetting extends PreferenceBase{
    private static final String APP_SETTING_FILE_NAME = "app_setting";
    //应用缓存最新中和更新版本号
    private static final String LAST_NEUTRALIZED_UPDATE_VERSION_CODE = "last_neutralized_update_version_code";
    public static final int getLastNuetralizedUpdateVersionCode(){
        // The value is stored as a long and narrowed to int on read; it is 0 until first set.
        return (int) getLongPreference(APP_SETTING_FILE_NAME, LAST_NEUTRALIZED_UPDATE_VERSION_CODE, 0);
    }
    //设置应用升级中和版本
    public static final void setLastNuetralizedUpdateVersionCode(int versionCodeToSet) {
        saveLongPreference(APP_SETTING_FILE_NAME, LAST_NEUTRALIZED_UPDATE_VERSION_CODE, versionCodeToSet);
    }

    //用于标记上一次检查更新
    private static final String LAST_CHECK_APP_UPDATE_TIME = "last_check_app_update_time";
    /**
     * Returns 0 until a check time has been saved, so the first comparison against it treats the
     * last check as never having happened.
     */
    public static long getLastCheckAppUpdateTime() {
        return getLongPreference(APP_SETTING_FILE_NAME, LAST_CHECK_APP_UPDATE_TIME, 0);
    }

    public static void setLastCheckAppUpdateTime(long value) {
        saveLongPreference(APP_SETTING_FILE_NAME, LAST_CHECK_APP_UPDATE_TIME, value);
    }
    
    private static final String IS_SHOW_ALL_FOLDER_OR_ARTICLE = "is_show_all_folder_or_article";
    public static boolean getIsShowAllFolderOrArticle(){
        // Defaults to true when nothing has been saved.
        return getBoolPreference(APP_SETTING_FILE_NAME, IS_SHOW_ALL_FOLDER_OR_ARTICLE, true);
    }
    
    public static void setIsShowAllFolderOrArticle(boolean isShow){
        saveBoolPreference(APP_SETTING_FILE_NAME, IS_SHOW_ALL_FOLDER_OR_ARTICLE, isShow);
    }
    
    private static final String IS_NEED_RESET_SLIDING_MENU = "is_need_reset_sliding_menu";
    
    /**
     * A read-once flag: reading it writes false back, so after one set(true) only the first caller
     * sees true and later callers see false.
     */
    public static boolean getIsNeedResetSlidingMenu(){
        boolean value = getBoolPreference(APP_SETTING_FILE_NAME, IS_NEED_RESET_SLIDING_MENU, false);
        setIsNeedResetSlidingMenu(false);
        
        return value;
    }
    
    public static void setIsNeedResetSlidingMenu(boolean value){
        saveBoolPreference(APP_SETTING_FILE_NAME, IS_NEED_RESET_SLIDING_MENU, value);
    }
    
    
}
