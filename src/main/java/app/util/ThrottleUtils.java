/*
 * Runs a block only when enough wall-clock time has passed since the previous throttle call, with
 * one timestamp shared by every caller.
 */
package app.util;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

/**
 * 节流工具类
 */
public final class ThrottleUtils {

    public static final ThrottleUtils INSTANCE = new ThrottleUtils();

    public static long lastRunTime = 0L;

    /**
     * throttle 的默认参数版本：mask 第 1 位置位时间隔取 500ms
     */
    public static void throttleDefault(ThrottleUtils instance, long intervalMillis, Function0<Unit> block, int mask, Object unused) {
        if ((mask & 1) != 0) {
            intervalMillis = 500L;
        }
        instance.throttle(intervalMillis, block);
    }

    /**
     * 距上次调用超过 intervalMillis 时才执行 block，每次调用都会刷新上次调用时间
     * @param intervalMillis 时间间隔
     * @param block 需要执行的代码块
     */
    public final void throttle(long intervalMillis, Function0<Unit> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        long currentTime = new Date().getTime();
        // The first call always runs, since lastRunTime starts at 0 and Date time is in epoch
        // milliseconds. With 500 ms, calls at t, t+300 and t+700 give run, skip, skip, because 700
        // - 300 = 400 is not over 500.
        if (currentTime - lastRunTime > intervalMillis) {
            block.invoke();
        }
        // Updated on skipped calls too, so calls spaced under the interval keep the block from
        // running at all.
        lastRunTime = currentTime;
    }
}
