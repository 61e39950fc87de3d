/*
 * Stateless helpers for text checks, reading manifest meta-data, reading a process name from
 * /proc, and checking whether notifications are enabled. The one exception is getUniqueId, which
 * keeps a generated ID in PrivacyPrefs so it persists.
 */
package app.util

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import app.log.Logger
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.UUID

object AppUtils {
    fun containsChinese(text: String): Boolean {
        // Each UTF-16 char is tested on its own against the three listed CJK blocks, and the first
        // match returns true. An empty string returns false.
        for (c in text) {
            if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
            ) {
                return true
            }
        }
        return false
    }

    fun getChannel(context: Context): String? {
        // Returns null when the manifest has no entry under this key.
        return getMetaData(context, "JPUSH_CHANNEL")
    }

    fun getMetaData(context: Context, key: String): String? {
        try {
            // API 33 replaced the int-flag overload of getApplicationInfo with
            // ApplicationInfoFlags, so each branch uses the form its platform expects.
            val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            }
            // metaData is null when the manifest declares no meta-data at all, and a missing key
            // also yields null.
            return info.metaData?.getString(key)
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.tag("AppUtils.getMetaData").error(e)
            return null
        }
    }

    fun readProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        var processName: String? = null
        try {
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content. The trim predicate removes NULs and whitespace only at the ends:
            // "app:worker\0" becomes "app:worker".
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName!!.trim { it <= ' ' }
            }
        } catch (throwable: Throwable) {
            // Any failure, such as a process that no longer exists, leaves processName null, and
            // null is returned.
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        return processName
    }

    fun getUniqueId(): String {
        // The first call generates a random UUID and stores it, and every later call returns the
        // stored value.
        var id = PrivacyPrefs.getInstance().getString("PREF_UNIQUE_ID", null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            PrivacyPrefs.getInstance().putString("PREF_UNIQUE_ID", id)
        }
        return id
    }

    /** 返回当前通知是否启用。 */
    fun areNotificationsEnabled(context: Context): Boolean {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // When notifications are off for the whole app, no channel is checked.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A single channel set to IMPORTANCE_NONE makes the result false even if other
            // channels are enabled. With no channels the result is true.
            for (channel in nm.notificationChannels) {
                if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                    return false
                }
            }
        }
        return true
    }
}
