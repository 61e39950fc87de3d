/*
 * Writes one Logcat entry at the given priority. When a throwable is given, its stack trace
 * follows the message on the next lines.
 */
package printer

import android.util.Log

class ConsoleLogPrinter {
    fun print(priority: Int, tag: String, message: String, throwable: Throwable? = null) {
        val text = if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable)
        Log.println(priority, tag, text)
    }
}
