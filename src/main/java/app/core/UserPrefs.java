/*
 * Stores the user's signed-in flag and ids in an MMKV store and exposes them as Java getters and
 * setters. Each accessor passes its delegate this instance and one entry of delegatedProperties.
 * The array order (store, logged, login id, user id, user name) must therefore match the indexes
 * the accessors use. All state is held in static fields that are set up in declaration order when
 * the class loads.
 */
package app.core;

import com.tencent.mmkv.MMKV;

import app.util.MmkvExtensionsKt;
import app.util.MmkvHolder;
import app.util.MmkvPreference;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;

import kotlin.reflect.KProperty;

public final class UserPrefs {
    // Property metadata handed to the MMKV delegates.
    public static final KProperty<Object>[] delegatedProperties = new KProperty[] {Reflection.property1(new PropertyReference1Impl(UserPrefs.class, "mmkv", "getMmkv()Lcom/tencent/mmkv/MMKV;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserPrefs.class, "logged", "getLogged()Z", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserPrefs.class, "userLoginId", "getUserLoginId()Ljava/lang/String;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserPrefs.class, "userId", "getUserId()Ljava/lang/String;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserPrefs.class, "userName", "getUserName()Ljava/lang/String;", 0))};

    /**
     * Created before the delegate fields below, which call getMmkv on it while the class is still
     * initializing.
     */
    public static final UserPrefs instance = new UserPrefs();

    /**
     * Must stay above the delegate fields, because each of them reads this field through
     * instance.getMmkv(). If it were declared after them, it would still be null at that point.
     */
    public static final MmkvHolder prefs = new MmkvHolder("ding1ding_prefs", false, 2, null);

    public final MMKV getMmkv() {
        // Slot 0 of delegatedProperties is the metadata for the store itself.
        return prefs.getValue(this, delegatedProperties[0]);
    }

    /**
     * Defaults to false, so isLogged reports false until true has been stored through setLogged.
     */
    public static final MmkvPreference loggedDelegate = MmkvExtensionsKt.mmkvBoolean(
            instance.getMmkv(),
            false
    );

    public final boolean isLogged() {
        // Slot 1 holds the metadata for the logged property.
        return (boolean) loggedDelegate.getValue(this, delegatedProperties[1]);
    }

    public final void setLogged(boolean logged) {
        loggedDelegate.setValue(this, delegatedProperties[1], logged);
    }

    public static final MmkvPreference userLoginIdDelegate = MmkvExtensionsKt.mmkvStringDefault(instance.getMmkv(), null, 1, null);

    public final String getUserLoginId() {
        // Slot 2 holds the metadata for this property, and setUserLoginId must use the same slot.
        return (String) userLoginIdDelegate.getValue(this, delegatedProperties[2]);
    }

    public final void setUserLoginId(String userLoginId) {
        userLoginIdDelegate.setValue(this, delegatedProperties[2], userLoginId);
    }

    public static final MmkvPreference userIdDelegate = MmkvExtensionsKt.mmkvStringDefault(instance.getMmkv(), null, 1, null);

    public final String getUserId() {
        // Slot 3 holds the metadata for this property and is shared with setUserId.
        return (String) userIdDelegate.getValue(this, delegatedProperties[3]);
    }

    public final void setUserId(String userId) {
        userIdDelegate.setValue(this, delegatedProperties[3], userId);
    }

    public static final MmkvPreference userNameDelegate = MmkvExtensionsKt.mmkvStringDefault(instance.getMmkv(), null, 1, null);
}
