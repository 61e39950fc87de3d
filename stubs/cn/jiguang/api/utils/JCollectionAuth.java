// Stand-in for the JPush (JiGuang) SDK's JCollectionAuth: the real SDK is not
// usable on a plain JVM; this keeps the called member and logs what it is given.
package cn.jiguang.api.utils;

import android.content.Context;
import android.util.Log;

/**
 * setAuth only logs; collection is never switched on or off.
 */
public class JCollectionAuth {
    private static final String TAG = "JCollectionAuth";

    public static void setAuth(Context context, boolean auth) {
        Log.i(TAG, "setAuth(auth=" + auth + ")");
    }
}
