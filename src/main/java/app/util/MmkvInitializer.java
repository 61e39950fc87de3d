/*
 * Sets up the MMKV library once per process and moves key-value data out of a SharedPreferences
 * file into an MMKV store. initialize must come first. Without it migrateSharedPreferences logs an
 * error and returns, and MmkvHolder reads the same flag before opening a store.
 * migrateSharedPreferencesDefault fills in default arguments selected by a bit mask before
 * delegating.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import app.log.Logger;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.Set;

/**
 * MMKV 初始化与 SharedPreferences 数据迁移
 */
public final class MmkvInitializer {

    public static final MmkvInitializer INSTANCE = new MmkvInitializer();

    /**
     * Volatile so isInitialized(), which does not lock, sees the write made inside synchronized
     * initialize.
     */
    public static volatile boolean initialized = false;

    public static void migrateSharedPreferencesDefault(MmkvInitializer instance, Context context, String sharedPreferencesName, String mmapID, boolean multiProcess, int mask, Object unused) {
        // Bits 2, 4 and 8 select defaults for the file name, the store id and the process mode;
        // mask 14 migrates "ding1ding_prefs" into a single-process store of the same id.
        if ((mask & 2) != 0) {
            sharedPreferencesName = "ding1ding_prefs";
        }
        if ((mask & 4) != 0) {
            mmapID = "ding1ding_prefs";
        }
        if ((mask & 8) != 0) {
            multiProcess = false;
        }

        instance.migrateSharedPreferences(
                context,
                sharedPreferencesName,
                mmapID,
                multiProcess
        );
    }

    //初始化 MMKV（线程安全）

    public final synchronized void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        // Only the first call runs MMKV.initialize; later calls do nothing.
        if (!initialized) {
            // MMKV.initialize returns the root directory it uses for its files.
            String rootDir = MMKV.initialize(context);
            Logger.printer.info("MMKV initialized at: " + rootDir);
            // The flag is set only after MMKV.initialize returned, so a throwing call leaves it
            // false and a later call tries again.
            initialized = true;
        }
    }

    //判断 MMKV 是否已初始化

    public final boolean isInitialized() {
        return initialized;
    }

    //SharedPreferences 数据迁移到 MMKV

    public final void migrateSharedPreferences(Context context, String sharedPreferencesName, String mmapID, boolean multiProcess) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sharedPreferencesName, "sharedPreferencesName");
        Intrinsics.checkNotNullParameter(mmapID, "mmapID");
        if (!initialized) {
            Logger.printer.error("MMKV not initialized. Call initialize() first.");
            return;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        // Opens the target store directly by id; migrated keys overwrite any existing keys of the
        // same name in it.
        MMKV mmkv = MMKV.mmkvWithID(mmapID, multiProcess ? MMKV.MULTI_PROCESS_MODE : MMKV.SINGLE_PROCESS_MODE);


        Map<String, ?> allEntries = sharedPrefs.getAll();
        Intrinsics.checkNotNullExpressionValue(allEntries, "getAll(...)");
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

            String key = entry.getKey();
            Object value = entry.getValue();

            // Each value goes to the encode overload of its runtime type, so it keeps the type it
            // had in SharedPreferences.
            if (value instanceof Boolean) {
                mmkv.encode(key, (Boolean) value);
            } else if (value instanceof Integer) {
                mmkv.encode(key, (Integer) value);
            } else if (value instanceof Long) {
                mmkv.encode(key, (Long) value);
            } else if (value instanceof Float) {
                mmkv.encode(key, (Float) value);
            } else if (value instanceof Double) {
                mmkv.encode(key, (Double) value);
            } else if (value instanceof String) {
                mmkv.encode(key, (String) value);
            } else if (value instanceof Set) {
                mmkv.encode(key, (Set<String>) value);
            } else {
                // Null or unsupported values are only logged and skipped; the source is still
                // cleared below, so such entries are not kept anywhere.
                Logger.printer.error("Unknown type: " + (value != null ? value.getClass() : null));
            }
        }

        // Clearing the source means a second run migrates nothing; apply writes the cleared file
        // asynchronously.
        sharedPrefs.edit().clear().apply();
        Logger.printer.info("SharedPreferences data migrated to MMKV with id " + mmapID + " successfully.");
    }
}
