/*
 * Drives Ding1DingApp's onCreate, memory callbacks and onTerminate under Robolectric, reading the
 * results from logs, MMKV, Glide's bitmap pool and the process lifecycle. onCreate runs twice:
 * first with the privacy prompt still pending, when push must stay off, then after consent, when
 * JPush init is expected.
 */
package app;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.lifecycle.*;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.welravan.member.app.Ding1DingApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

import app.common.AppUtils;
import app.di.AppComponent;
import app.util.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Ding1DingApp ding = (Ding1DingApp) RuntimeEnvironment.getApplication();

    /**
     * Joins every captured message for a tag, each ending in a newline, so checks can use
     * contains, endsWith or an exact match.
     */
    static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void startSetsUpAndMigratesAndStartsPushOnlyAfterConsent() {
        // Seeds an old SharedPreferences file with one value of each type, so the move into MMKV
        // can be checked type by type.
        SharedPreferences old = ding.getSharedPreferences("ding1ding_prefs", 0);
        Set<String> set = Collections.singleton("v");
        old.edit().putBoolean("b", true).putInt("i", 7).putLong("l", 8L).putFloat("f", 1.5f)
                .putString("s", "x").putStringSet("set", set).commit();
        PrivacyPrefs.setPrivacyShown(true);
        // Cleared so this onCreate sets MMKV up again even if an earlier test already did.
        MmkvInitializer.initialized = false;
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Counted first, so the check below proves onCreate adds exactly one process-lifecycle
        // observer.
        int observers = process.getObserverCount();
        ShadowLog.clear();
        ding.onCreate();

        assertSame(ding, Ding1DingApp.instance);
        assertSame(ding, AppUtils.INSTANCE.getApp$app());
        assertSame(ding, AppComponent.Companion.getInstance().getApp());
        assertEquals(observers + 1, process.getObserverCount());
        assertTrue(MmkvInitializer.INSTANCE.isInitialized());
        assertTrue(log("Ding1Ding").contains("MMKV initialized at: " + ding.getFilesDir() + "/mmkv\n"));
        assertTrue(log("Ding1Ding").endsWith("application started\n"));
        MMKV mmkv = MMKV.mmkvWithID("ding1ding_prefs", MMKV.SINGLE_PROCESS_MODE);
        assertTrue(mmkv.decodeBool("b", false));
        assertEquals(7, mmkv.decodeInt("i", 0));
        assertEquals(8L, mmkv.decodeLong("l", 0));
        assertEquals(1.5f, mmkv.decodeFloat("f", 0), 0);
        assertEquals("x", mmkv.decodeString("s", null));
        // The string set is expected in a SharedPreferences file named with an mmkv_ prefix, not
        // in MMKV itself.
        assertEquals(set, ding.getSharedPreferences("mmkv_ding1ding_prefs", 0).getStringSet("set", null));
        assertTrue(old.getAll().isEmpty());
        // With the prompt pending, collection auth is turned off and JPush logs nothing.
        assertEquals("setAuth(auth=false)\n", log("JCollectionAuth"));
        assertEquals("", log("JPushInterface"));

        PrivacyPrefs.setPrivacyShown(false);
        ding.onCreate();
        assertTrue(log("JPushInterface").startsWith("init("));
        assertEquals("developer-default", CrashReport.getAppChannel());
    }

    @Test
    public void memoryCallbacksEmptyGlidePoolAndTerminateExitsMmkv() {
        LruBitmapPool pool = (LruBitmapPool) Glide.get(ding).getBitmapPool();
        // -1 marks the onLowMemory round. After that round and after TRIM_MEMORY_UI_HIDDEN the
        // pool must be empty, while TRIM_MEMORY_RUNNING_MODERATE must leave the bitmap in place.
        for (int level : new int[] {-1, Ding1DingApp.TRIM_MEMORY_UI_HIDDEN, Ding1DingApp.TRIM_MEMORY_RUNNING_MODERATE}) {
            // Each round starts from an empty pool holding one 8×8 bitmap, so any clearing shows
            // up.
            pool.clearMemory();
            pool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            assertTrue(pool.getCurrentSize() > 0);
            if (level < 0) ding.onLowMemory(); else ding.onTrimMemory(level);
            assertEquals(level == Ding1DingApp.TRIM_MEMORY_RUNNING_MODERATE, pool.getCurrentSize() > 0);
        }
        ding.onTerminate();
        assertTrue(log("Ding1Ding").endsWith("application terminated\n"));
        assertTrue(log("MMKV").startsWith("onExit"));
    }
}
