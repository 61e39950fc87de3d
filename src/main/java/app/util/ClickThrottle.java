/*
 * Flags a rapid repeat click by keeping the uptimes of the last two calls in one shared two-slot
 * array.
 */
package app.util;

import android.os.SystemClock;

public final class ClickThrottle {
    public static final ClickThrottle INSTANCE = new ClickThrottle();

    public static final long[] uptimeHistory = new long[2];

    /**
     * 判断是否是快速连续点击（1.5秒内两次）
     */
    public final boolean isRapidClick() {
        return isWithinWindow(1500);
    }

    /**
     * 判断是否在指定窗口期内（默认1.5秒以内算快速点击）
     *
     * @param windowMillis 检测窗口时间
     */
    public final boolean isWithinWindow(int windowMillis) {
        // 左移一格 把老的挤掉了
        System.arraycopy(uptimeHistory, 1, uptimeHistory, 0, uptimeHistory.length - 1);
        // 记录现在的 uptime
        uptimeHistory[uptimeHistory.length - 1] = SystemClock.uptimeMillis();
        // True when the previous call lies within the window: calls at 1000 and 2000 ms give 1000
        // >= 2000 - 1500, so true. The first call compares against 0, so it is false once uptime
        // exceeds the window.
        return uptimeHistory[0] >= SystemClock.uptimeMillis() - windowMillis;
    }
}
