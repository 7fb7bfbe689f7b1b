package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class SharedPrefsHelper {

    private SharedPreferences prefs;

    private SharedPrefsHelper(Context context, String fileName) {
        // A null context leaves prefs null. Every method then does nothing or returns its default.
        if (context == null){
            return;
        }
        // MODE_MULTI_PROCESS is chosen from API 11 so reads pick up changes written by other
        // processes.
        prefs = context.getSharedPreferences(fileName, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    /**
     * 打开指定名称的sharedPreferences
     */
    public static SharedPrefsHelper open(Context context, String name) {
        return new SharedPrefsHelper(context, name);
    }

    /**
     * 存储key-value
     */
    public SharedPrefsHelper putString2(String key, String value) {
        if (prefs == null){
            return this;
        }
        // apply writes asynchronously, while clear2 uses commit and returns its result.
        prefs.edit().putString(key, value).apply();
        return this;
    }

    /**
     * 获取sharedPreferences中的字符传
     */
    public String getString(String key, String defValue) {
        if (prefs == null){
            return defValue;
        }
        return prefs.getString(key, defValue);
    }

    /**
     * 删除指定key的值
     */
    public void remove(String key){
        if (contains(key) && prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * 是否存在指定key的键值对
     */
    public boolean contains(String key){
        if (prefs == null){
            return false;
        }
        return prefs.contains(key);
    }

    /**
     * 清除当前使用中的SharedPreferences下所有的值
     */
    public boolean clear2(){
        if (prefs == null){
            return false;
        }
        // commit blocks the calling thread until the write finishes.
        return prefs.edit().clear().commit();
    }
}
