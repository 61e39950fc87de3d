package app.util;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.internal.Intrinsics;

/**
 * MMKV 扩展函数集合，用于创建类型安全的偏好设置委托
 */
public final class MmkvExtensionsKt {

    /**
     * 创建 String 类型的偏好设置委托
     *
     * @param mmkv MMKV 实例
     * @param defaultValue 默认值，默认返回空字符串
     * @return MmkvPreference<String> 委托对象
     */
    public static MmkvPreference<String> mmkvString(MMKV mmkv, String defaultValue) {
        // "<this>" is the Kotlin extension receiver; a null MMKV is rejected.
        Intrinsics.checkNotNullParameter(mmkv, "<this>");
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");

        return new MmkvPreference<>(mmkv, defaultValue);
    }

    /**
     * Mask bit 1 means the default was omitted, so "" is used.
     */
    public static MmkvPreference mmkvStringDefault(MMKV mmkv, String defaultValue, int mask, Object marker) {
        if ((mask & 1) != 0) {
            defaultValue = "";
        }
        return mmkvString(mmkv, defaultValue);
    }

    /**
     * 创建 Boolean 类型的偏好设置委托
     *
     * @param mmkvBoolean MMKV 实例
     * @param defaultValue 默认值
     * @return MmkvPreference<Boolean> 委托对象
     */
    public static MmkvPreference<Boolean> mmkvBoolean(MMKV mmkvBoolean, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(mmkvBoolean, "<this>");
        // The boolean is boxed to Boolean, which sends reads and writes to MmkvPreference's
        // Boolean branch.
        return new MmkvPreference<>(mmkvBoolean, defaultValue);
    }
}
