/*
 * Property delegate that stores one value in MMKV under the Kotlin property's name. The runtime
 * type of defaultValue picks the decode call in getValue, while setValue picks the encode call
 * from the runtime type of the value. Boolean, Int, Long, Float, Double and String are handled,
 * and any other type throws UnsupportedOperationException.
 */
package app.util;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.KProperty;

/**
 * MMKV 偏好设置委托类，封装 getValue/setValue 实现类型安全以及默认值处理
 */
public final class MmkvPreference<T> {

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

        // The key is the property name, so renaming a delegated property reads a different key and
        // falls back to the default.
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(mmkv.decodeBool(property.getName(), ((Boolean) defaultValue).booleanValue()));
        }
        // 处理 Int 类型，并转换为 Int
        if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(mmkv.decodeInt(property.getName(), ((Number) defaultValue).intValue()));
        }
        // 处理 Long 类型
        if (defaultValue instanceof Long) {
            return (T) Long.valueOf(mmkv.decodeLong(property.getName(), ((Number) defaultValue).longValue()));
        }
        // 处理 Float 类型
        if (defaultValue instanceof Float) {
            return (T) Float.valueOf(mmkv.decodeFloat(property.getName(), ((Number) defaultValue).floatValue()));
        }
        // 处理 Double 类型
        if (defaultValue instanceof Double) {
            return (T) Double.valueOf(mmkv.decodeDouble(property.getName(), ((Number) defaultValue).doubleValue()));
        }
        // 处理 String 类型，读不到时返回默认值
        if (defaultValue instanceof String) {
            String stored = mmkv.decodeString(property.getName(), (String) defaultValue);
            // If decodeString yields null, the default is returned instead, so a non-null default
            // never turns into a null result.
            if (stored != null) return (T) stored;
            return defaultValue;
        }
        // A null defaultValue reaches this line as well, so such a delegate throws on every read,
        // with "null" as the type.
        throw new UnsupportedOperationException(
                "Unsupported type: " + String.valueOf((defaultValue != null ? defaultValue.getClass() : null))
        );
    }

    public void setValue(
            Object thisRef,
            KProperty<?> property,
            T value) {
        Intrinsics.checkNotNullParameter(property, "property");
        // Null values are rejected before any write, so a key cannot be cleared through this
        // setter.
        Intrinsics.checkNotNullParameter(value, "value");

        // A value round-trips only when its type matches the default's type: a Boolean written
        // here is read back with decodeBool only if defaultValue is also a Boolean.
        if (value instanceof Boolean) {
            mmkv.encode(property.getName(), (Boolean) value);
            return;
        }
        if (value instanceof Integer) {
            mmkv.encode(property.getName(), (Integer) value);
            return;
        }
        if (value instanceof Long) {
            mmkv.encode(property.getName(), (Long) value);
            return;
        }
        if (value instanceof Float) {
            mmkv.encode(property.getName(), (Float) value);
            return;
        }
        if (value instanceof Double) {
            mmkv.encode(property.getName(), (Double) value);
            return;
        }
        if (value instanceof String) {
            mmkv.encode(property.getName(), (String) value);
            return;
        }
        throw new UnsupportedOperationException(
                "Unsupported type: " + String.valueOf( (value != null ? value.getClass() : null))
        );
    }
}
