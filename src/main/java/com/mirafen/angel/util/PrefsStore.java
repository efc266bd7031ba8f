/*
 * Static wrapper over one private preferences file that is opened when the class loads, using the
 * application context, so the class must not be touched before that context exists. All writes go
 * through one shared editor and commit synchronously, returning whether the write reached disk.
 */
package com.mirafen.angel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirafen.angel.base.BaseApplication;

public class PrefsStore {
    public static Float defaultFactor = 1.3f;
    private static SharedPreferences prefs = BaseApplication.getAppContext().getSharedPreferences("com.mirafen.angel.shared_preferences",
            Context.MODE_PRIVATE);
    private static SharedPreferences.Editor editor = prefs.edit();

    /**
     * 获取布尔类型数据
     */
    public static boolean getBoolean(String key, Boolean defaultValue) {
        // The boxed default is unboxed, so a null default throws NullPointerException; getFloat
        // behaves the same way.
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * 获取字符串数据
     */
    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public static float getFloat(String key, Float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    /**
     * 存储布尔信息
     */
    public static boolean putBoolean(String key, Boolean value) {
        // commit blocks the calling thread until written, and because the editor is shared, edits
        // pending from other calls are committed with it.
        return editor.putBoolean(key, value).commit();
    }

    /**
     * 存储字符串信息
     */
    public static boolean putString(String key, String value) {
        return editor.putString(key, value).commit();
    }

    public static boolean putFloat(String key, float value) {
        return editor.putFloat(key, value).commit();
    }

    public static boolean putLong(String key, long value) {
        return editor.putLong(key, value).commit();
    }

    /**
     * 删除指定key值存入信息
     */
    public static boolean remove(String key) {
        return editor.remove(key).commit();
    }
}
