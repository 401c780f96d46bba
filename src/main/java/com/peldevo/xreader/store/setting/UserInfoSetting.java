/*
 * Keeps the logged-in user's auth value, ID, name and avatar as four strings in the
 * "userinfo_settings" store. saveUser writes all four, removeAll removes the same four, and
 * isLogged looks only at the auth value.
 */
package com.peldevo.xreader.store.setting;

import com.peldevo.xreader.model.User;
import com.peldevo.xreader.utils.PreferenceBase;

public class UserInfoSetting extends PreferenceBase {
	private static final String USERINFO_SETTING_FILE_NAME = "userinfo_settings";

	private static final String KEY_AUTH = "auth";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_AVATAR = "user_avatar";

	/**
	 * Logged in means the auth value is present and not empty; the other three fields play no
	 * part.
	 */
	public static boolean isLogged() {
		String auth = getAuth();
		return (auth != null && auth.length() > 0);
	}

	public static String getAuth() {
		return getPreference(USERINFO_SETTING_FILE_NAME, KEY_AUTH, null);
	}

	public static String getUserName() {
		return getPreference(USERINFO_SETTING_FILE_NAME, KEY_USER_NAME, null);
	}

	public static String getUserID() {
		return getPreference(USERINFO_SETTING_FILE_NAME, KEY_USER_ID, null);
	}

	public static String getUserAvatar() {
		return getPreference(USERINFO_SETTING_FILE_NAME, KEY_USER_AVATAR, null);
	}

	/**
	 * user must not be null; the four fields are written by separate calls, each read back by its
	 * own getter.
	 */
	public static void saveUser(User user) {
		savePreference(USERINFO_SETTING_FILE_NAME, KEY_AUTH, user.getAuth());
		savePreference(USERINFO_SETTING_FILE_NAME, KEY_USER_ID,
				user.getUserID());
		savePreference(USERINFO_SETTING_FILE_NAME, KEY_USER_NAME,
				user.getUserName());
		savePreference(USERINFO_SETTING_FILE_NAME, KEY_USER_AVATAR,
				user.getUserAvatar());
	}

	/**
	 * Removes exactly the keys saveUser writes, including auth, which isLogged depends on.
	 */
	public static void removeAll() {
		removePreference(USERINFO_SETTING_FILE_NAME, KEY_AUTH);
		removePreference(USERINFO_SETTING_FILE_NAME, KEY_USER_ID);
		removePreference(USERINFO_SETTING_FILE_NAME, KEY_USER_NAME);
		removePreference(USERINFO_SETTING_FILE_NAME, KEY_USER_AVATAR);
	}
}
