package app.util;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import app.core.UserPrefs;

public final class PrivacyPrefs {

    public final SharedPreferences.Editor editor;

    public final MMKV mmkv;

    // 单例持有器
    public static final class InstanceHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance(), and class initialization
         * makes that creation happen once.
         */
        public static final PrivacyPrefs INSTANCE = new PrivacyPrefs();
    }

    // 构造函数
    public PrivacyPrefs() {
        // 复用已有的 MMKV 实例
        mmkv = UserPrefs.instance.getMmkv();
        // One editor is reused for every put. Keys share the store returned by
        // UserPrefs.getMmkv().
        editor = mmkv.edit();
    }

    // 唯一获取实例的入口
    public static PrivacyPrefs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static Boolean isShowPrivacy() {
        // Defaults to true when the key was never written.
        return getInstance().getBoolean("IS_SHOW_PRIVACY", true);
    }

    public static void setPrivacyShown(boolean shown) {
        getInstance().putBoolean("IS_SHOW_PRIVACY", shown);
    }

    // MMKV 封装：读取布尔值
    public boolean getBoolean(String key, boolean defValue) {

        return mmkv.getBoolean(key, defValue);
    }

    // MMKV 封装：读取字符串
    public String getString(String key, String defValue) {
        return mmkv.getString(key, defValue);
    }

    // MMKV 封装：写入布尔值
    public void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value).apply();
    }

    // MMKV 封装：写入字符串
    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }
}
