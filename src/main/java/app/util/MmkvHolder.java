/*
 * Holds the settings for one MMKV store and opens the store lazily on the first getMmkv or
 * getValue, so construction may happen before MMKV is set up. getValue lets the holder act as a
 * Kotlin property delegate. MmkvInitializer.initialize must have run before that first access.
 */
package app.util;

import com.tencent.mmkv.MMKV;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.KProperty;

/**
 * MMKV 配置封装类，支持按需配置 mmapID 和是否多进程
 */
public final class MmkvHolder {

    public final Lazy<MMKV> mmkvLazy;
    public final String mmapId;
    public final boolean multiProcess;

    /**
     * 初始化 MMKV
     *
     * @param mmapID 如果为空则使用默认 id
     * @param multiProcess 是否为多进程模式
     */
    public MmkvHolder(String mmapID, boolean multiProcess) {
        this.mmapId = mmapID;
        this.multiProcess = multiProcess;

        // Kotlin's default lazy is synchronized, so the store is opened once even under concurrent
        // first access; if this block throws, the next access runs it again.
        mmkvLazy = LazyKt.lazy(new Function0<MMKV>() {
            @Override
            public MMKV invoke() {
                if (!MmkvInitializer.INSTANCE.isInitialized()) {
                    // Thrown on first access rather than at construction.
                    throw new IllegalArgumentException(
                        "MMKV is not initialized. Call MmkvInitializer.initialize() first."
                    );
                }
                // An empty id selects MMKV.defaultMMKV(). Otherwise MMKV.mmkvWithID opens that id in multi- or
                // single-process mode.
                return getMmapId(MmkvHolder.this).length() == 0
                    ? MMKV.defaultMMKV()
                    : MMKV.mmkvWithID(
                        getMmapId(MmkvHolder.this),
                        isMultiProcess(MmkvHolder.this)
                        ? MMKV.MULTI_PROCESS_MODE
                        : MMKV.SINGLE_PROCESS_MODE
                    );
            }
        });
    }

    /**
     * 默认参数版本：mask 第 1 位置位时 mmapID 取空串，第 2 位置位时为单进程
     */
    public MmkvHolder(String mmapID, boolean multiProcess, int mask, DefaultConstructorMarker marker) {
        // Example: mask 3 gives the default store id "" and single-process mode, whatever
        // arguments were passed.
        this((mask & 1) != 0 ? "" : mmapID, (mask & 2) != 0 ? false : multiProcess);
    }

    public static String getMmapId(MmkvHolder mmkvHolder) {
        return mmkvHolder.mmapId;
    }

    public static boolean isMultiProcess(MmkvHolder mmkvHolder) {
        return mmkvHolder.multiProcess;
    }

    public MMKV getMmkv() {
        return mmkvLazy.getValue();
    };

    public MMKV getValue(
            Object thisRef,  // Kotlin Delegate 对象
            KProperty<?> property  // 属性的反射信息（可用于名字，泛型信息等）
    ) {
        Intrinsics.checkNotNullParameter(property, "property");
        // thisRef and the property name are ignored, so every property delegated to this holder
        // returns the same store.
        return getMmkv();
    }
}
