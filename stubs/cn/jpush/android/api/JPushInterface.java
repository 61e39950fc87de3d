// Stand-in for the JPush client SDK (JPushInterface): the real SDK talks to
// JPush servers through native code; this keeps the called members and logs
// what each is given, so a run shows the calls.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Every method only logs its arguments; nothing connects to servers, registers or changes a badge.
 */
public class JPushInterface {
    private static final String TAG = "JPushInterface";

    public static void init(Context context) {
        Log.i(TAG, "init(context=" + context + ")");
    }

    public static void setBadgeNumber(Context context, int num) {
        Log.i(TAG, "setBadgeNumber(num=" + num + ")");
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        Log.i(TAG, "reportNotificationOpened(msgId=" + msgId + ", whichPushSDK=" + whichPushSDK + ")");
    }
}
