/*
 * Static helpers that read and write string, boolean and long values in private SharedPreferences
 * files. Each protected method takes the file name, and its public twin fixes it to the default
 * settings file. Every write builds an editor, makes one change and hands it to apply, which uses
 * the asynchronous Editor.apply found by reflection when the class loads and otherwise falls back
 * to a synchronous commit.
 */
package com.peldevo.xreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldevo.xreader.App;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceBase {

    /**
     * Taken once at class load and shared by every read and write.
     */
    private static Context sContext = App.getInstance();
    
    public static final String DEFAULT_SETTING_FILE_NAME = "settings";

    /**
     * Looked up once so each save avoids repeating the reflection; null when the platform's Editor
     * has no apply method.
     */
    private static final Method sApplyMethod = findApplyMethod();

    protected static String getPreference(String preferenceName, String key, String defaultValue) {
        // MODE_PRIVATE keeps the file readable only by this app; a key stored under another type
        // makes the typed getter throw ClassCastException.
        SharedPreferences preferences = sContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static String getPreference(String key, String defaultValue) {
        return getPreference(DEFAULT_SETTING_FILE_NAME, key, defaultValue);
    }
    
    protected static void savePreference(String preferenceName, String key, String value) {
        SharedPreferences preferences = sContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        apply(editor);
    }
    
    public static void savePreference(String key, String value) {
        savePreference(DEFAULT_SETTING_FILE_NAME, key, value);
    }
    
    protected static boolean getBoolPreference(String preferenceName,String key,boolean defaultValue){
        SharedPreferences preferences = sContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }
    
    public static boolean getBoolPrefernce(String key,boolean defaultValue){
        return getBoolPreference(DEFAULT_SETTING_FILE_NAME, key, defaultValue);
    }
    
    protected static void saveBoolPreference(String preferenceName,String key,Boolean value){
        SharedPreferences preferences = sContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        apply(editor);
    }
    
    public static void saveBoolPreference(String key,Boolean value){
        saveBoolPreference(DEFAULT_SETTING_FILE_NAME, key, value);
    }
    
    protected static long getLongPreference(String preferenceName,String key, long defaultValue) {
        SharedPreferences preferences = sContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    /**
     * The primitive result is boxed into a Long on return.
     */
    public static Long getLongPreference(String key, long defaultValue) {
        return getLongPreference(DEFAULT_SETTING_FILE_NAME, key, defaultValue);
    }
    
    protected static void saveLongPreference(String preferenceName,String key,long value) {
        SharedPreferences preferences = sContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        apply(editor);
    }

    public static void saveLongPreference(String key,long value) {
        saveLongPreference(DEFAULT_SETTING_FILE_NAME, key, value);
    }
    
    protected static void removePreference(String preferenceName,String key){
        SharedPreferences preferences = sContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        apply(editor);
    }
    
    public static void removePreference(String key){
        removePreference(DEFAULT_SETTING_FILE_NAME, key);
    }

    private static Method findApplyMethod() {
        try {
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            // getMethod finds only public methods, so this returns the platform's public apply
            // when it exists.
            return cls.getMethod("apply");
        } catch (NoSuchMethodException unused) {
        }
        return null;
    }

    /**
     * Either path persists the change: apply updates memory at once and writes to disk in the
     * background, while commit writes before returning, and its result is dropped here.
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
            } catch (IllegalAccessException unused) {
            }
        }
        // Reached when apply is missing or its reflective call threw, so the edit is still saved.
        editor.commit();
    }

}
