package app.util;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.KProperty;

/**
 * MMKV 偏好设置委托类，封装 getValue/setValue 实现类型安全以及默认值处理
 */
public final class MmkvPreference<T> {

    /**
     * Stored keys are the delegated property's name, so renaming a property orphans its saved
     * value.
     */
    public final MMKV mmkv;
    public final T defaultValue;

    public MmkvPreference(MMKV mmkv, T defaultValue) {
        this.mmkv = mmkv;
        this.defaultValue = defaultValue;
    }

    public T getValue(
            Object thisRef,  // Kotlin Delegate 对象
            KProperty<?> property  // 属性的反射信息
    ) {
        Intrinsics.checkNotNullParameter(property, "property");
        MMKV mmkv1 = mmkv;
        T defaultValue1 = this.defaultValue;

        // The reader is chosen by the default's runtime type. A null default, or any type other
        // than Boolean, Integer, Long, Float, Double or String, throws
        // UnsupportedOperationException. Set is not handled here.
        if (defaultValue instanceof Boolean) {
            return (T) (defaultValue instanceof Boolean ? mmkv1.c(property.getName(), ((Boolean) defaultValue1).booleanValue()) : null);
        }
        // 处理 Int 类型，并转换为 Int
        if (defaultValue instanceof Integer) {
            return (T) (defaultValue instanceof Integer ? Integer.valueOf(mmkv1.f (property.getName(), ((Number) defaultValue1).intValue())) : null);
        }
        // 处理 Long 类型
        if (defaultValue instanceof Long) {
            return (T) (defaultValue instanceof Long ? Long.valueOf(mmkv1.g(property.getName(), ((Number) defaultValue1).longValue())) : null);
        }
        // 处理 Float 类型
        if (defaultValue instanceof Float) {
            return (T) (defaultValue instanceof Float ? Float.valueOf(mmkv1.e(property.getName(), ((Number) defaultValue1).floatValue())) : null);
        }
        // 处理 Double 类型
        if (defaultValue instanceof Double) {
            return (T) (defaultValue instanceof Double ? Double.valueOf(mmkv1.d(property.getName(), ((Number) defaultValue1).doubleValue())) : null);
        }
        // 处理 String 类型，读不到时返回默认值
        if (defaultValue instanceof String) {
            String mmkv2 = mmkv1.h(property.getName(), String.valueOf(defaultValue1));
            // A null read falls back to the default, so the String branch never returns null
            // unless the default is null.
            if (mmkv2 != null) defaultValue1 = (T) mmkv2;
            return defaultValue1;
        }
        throw new UnsupportedOperationException(
                "Unsupported type: " + String.valueOf((defaultValue != null ? defaultValue.getClass() : null))
        );
    }

    public void setValue(
            Object thisRef,
            KProperty<?> property,
            T value) {
        Intrinsics.checkNotNullParameter(property, "property");
        // Null values are rejected before dispatch. The writer is chosen by the value's runtime
        // type, so writing a different boxed type than the default's changes the stored type under
        // the same key.
        Intrinsics.checkNotNullParameter(value, "value");
        MMKV mmkv2 = mmkv;

        if (value instanceof Boolean) {
            mmkv2.u(property.getName(), (value instanceof Boolean) ? (Boolean) value : null);
            return;
        }
        if (value instanceof Integer) {
            mmkv2.q(property.getName(), (value instanceof Integer) ? (Integer) value : null);
            return;
        }
        if (value instanceof Long) {
            mmkv2.r( property.getName(),  (value instanceof Long) ? (Long) value : null);
            return;
        }
        if (value instanceof Float) {
            mmkv2.p( property.getName(),  (value instanceof Float) ? (Float) value : null);
            return;
        }
        if (value instanceof Double) {
            mmkv2.o( property.getName(),  (value instanceof Double) ? (Double) value : null);
            return;
        }
        if (value instanceof String) {
            mmkv2.s( property.getName(), (value instanceof String) ? (String) value : null);
            return;
        }
        // Reached only for non-null values of an unlisted type.
        throw new UnsupportedOperationException(
                "Unsupported type: " + String.valueOf( (value != null ? value.getClass() : null))
        );
    }
}
