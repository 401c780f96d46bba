/*
 * Holds app-wide keys and codes: activity request and result codes, a broadcast action name,
 * saved-instance bundle keys, a feedback mail constant and keys for app-level values.
 */
package com.peldevo.xreader;

public class XGConstants {
	public static final int REQUEST_CODE_MAIN_TO_ARTICLE = 0x1000;
	public static final int REQUEST_CODE_MAIN_TO_SETTING = 0x1001;
	/**
	 * These two result codes have different values, so a caller comparing against them can tell
	 * the two outcomes apart.
	 */
	public static final int RESULT_CODE_MAIN_TO_SETTING_LOGOUT = 0x01;
	public static final int RESULT_CODE_MAIN_TO_SETTING_CHANGE_DES = 0x02;
	public static final String BROADCAST_REFRESH_FOLDERS = "brodcast_refresh_folders";
	
	public static final String SAVE_INSTANCE_CURRENT_FOLDER = "save_instance_current_folder";
	public static final String SAVE_INSTANCE_CURRENT_FEED_NAME = "save_instance_current_feed_name";
	public static final String SAVE_INSTANCE_CURRENT_ARTICLE_INDEX = "save_instance_current_article_index";

	public static final String MAIL_ADDRESS_OF_FEED_BACK = "feedback@mail.example";

	public static final String APP_INSTANCE_CURRENT_ARTICLES = "app_instance_current_articles";
	public static final String APP_INSTANCE_IS_CHECKED_UPDATE = "app_instance_is_checked_update";
}
