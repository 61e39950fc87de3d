/*
 * Tests the MMKV-backed preferences. UserPrefs and PrivacyPrefs keys follow property names, and
 * MmkvPreference reads and writes each supported type with its default and rejects other types.
 * Without MMKV set up, the holder throws and migration leaves the source alone.
 */
package app.util;

import static org.junit.Assert.*;

import android.content.*;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import app.core.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    /**
     * Builds a property reference carrying only a name, so a preference delegate can be driven
     * from Java with any key.
     */
    static KProperty<?> prop(String name) {
        return new PropertyReference1Impl(PrefsTest.class, name, "", 0);
    }

    @Test
    public void userAndPrivacyPrefsReadBackUnderPropertyNames() {
        UserPrefs user = UserPrefs.instance;
        MMKV store = user.getMmkv();
        user.setLogged(true);
        user.setUserLoginId("login");
        user.setUserId("42");
        // Each value is read back through the property and also straight from MMKV under the
        // property's own name.
        assertTrue(user.isLogged() && store.decodeBool("logged", false));
        assertEquals("login", user.getUserLoginId());
        assertEquals("login", store.decodeString("userLoginId", null));
        assertEquals("42", user.getUserId());
        assertEquals("42", store.decodeString("userId", null));
        user.setLogged(false);
        assertFalse(user.isLogged());

        // With the key removed the default applies, which means the prompt is to be shown.
        PrivacyPrefs.getInstance().editor.remove("IS_SHOW_PRIVACY").commit();
        assertTrue(PrivacyPrefs.isShowPrivacy());
        PrivacyPrefs.setPrivacyShown(false);
        assertFalse(PrivacyPrefs.isShowPrivacy());
        // Read from UserPrefs' own store, so the privacy flag lives in the same MMKV instance.
        assertFalse(store.getBoolean("IS_SHOW_PRIVACY", true));
    }

    @Test
    public void preferenceStoresEachTypeWithDefaultsAndRejectsOthers() {
        MMKV store = MMKV.mmkvWithID("prefs_test", MMKV.SINGLE_PROCESS_MODE);
        store.edit().clear().commit();
        // Each row holds a default and a new value of one type. The key is named after the type,
        // as in kInteger, so rows never share a key.
        Object[][] cases = {{true, false}, {1, 2}, {1L, 2L}, {1.5f, 2.5f}, {1.5d, 2.5d}, {"d", "v"}};
        for (Object[] c : cases) {
            KProperty<?> p = prop("k" + c[0].getClass().getSimpleName());
            MmkvPreference<Object> pref = new MmkvPreference<>(store, c[0]);
            assertEquals(c[0], pref.getValue(null, p));
            pref.setValue(null, p, c[1]);
            assertEquals(c[1], pref.getValue(null, p));
        }
        assertEquals("", MmkvExtensionsKt.mmkvStringDefault(store, null, 1, null).getValue(null, prop("none")));
        assertEquals(false, MmkvExtensionsKt.mmkvBoolean(store, false).getValue(null, prop("none")));
        // A null or Set default is none of the supported types, so the read must throw.
        for (Object bad : new Object[] {null, Collections.emptySet()}) {
            assertThrows(UnsupportedOperationException.class, () -> new MmkvPreference<>(store, bad).getValue(null, prop("x")));
        }
        MmkvPreference<Object> pref = new MmkvPreference<>(store, "d");
        assertThrows(UnsupportedOperationException.class, () -> pref.setValue(null, prop("x"), Collections.emptySet()));
        assertThrows(NullPointerException.class, () -> pref.setValue(null, prop("x"), null));
    }

    @Test
    public void withoutMmkvSetUpHolderThrowsAndMigrationRefuses() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences src = ctx.getSharedPreferences("refuse_src", 0);
        src.edit().putString("k", "v").commit();
        // Built before the flag is cleared, so the failure must come when mmkv is read, not at
        // construction.
        MmkvHolder holder = new MmkvHolder(null, true, 1, null);
        MmkvInitializer.initialized = false;
        try {
            assertThrows(IllegalArgumentException.class, holder::getMmkv);
            MmkvInitializer.INSTANCE.migrateSharedPreferences(ctx, "refuse_src", "refuse_dst", false);
        } finally {
            MmkvInitializer.initialized = true;
        }
        assertEquals("v", src.getString("k", null));
        assertTrue(ShadowLog.getLogsForTag("Ding1Ding").stream()
                .anyMatch(i -> i.msg.equals("MMKV not initialized. Call initialize() first.")));
        // The same holder works once the flag is back, so it keeps no memory of the earlier
        // failure.
        holder.getMmkv().encode("hk", "v");
        assertEquals("v", MMKV.defaultMMKV().decodeString("hk", null));
    }
}
