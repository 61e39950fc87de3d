/*
 * Sends all app logging through one LogPrinter. Logger's static methods write under the default
 * tag, and TaggedLogger writes under its own tag with optional format arguments. Both end in
 * LogPrinter.print, and until setPrinter installs a ConsoleLogPrinter every call is dropped
 * without output.
 */
package app.log

import android.util.Log
import printer.ConsoleLogPrinter

object Logger {
    internal const val DEFAULT_TAG = "Ding1Ding"

    @JvmField
    val printer = LogPrinter()

    @JvmStatic
    fun tag(tag: String): TaggedLogger = TaggedLogger(tag)

    @JvmStatic
    fun log(msg: String) = printer.print(Log.DEBUG, DEFAULT_TAG, msg)

    @JvmStatic
    fun debug(msg: String) = printer.print(Log.DEBUG, DEFAULT_TAG, msg)

    @JvmStatic
    fun error(e: Throwable, msg: String) = printer.print(Log.ERROR, DEFAULT_TAG, msg, e)
}

class LogPrinter {
    /**
     * Volatile so a printer installed on one thread is seen by logging calls made on others.
     */
    @Volatile
    private var printer: ConsoleLogPrinter? = null

    fun setPrinter(printer: ConsoleLogPrinter) {
        this.printer = printer
    }

    fun info(msg: String) = print(Log.INFO, Logger.DEFAULT_TAG, msg)

    fun error(msg: String) = print(Log.ERROR, Logger.DEFAULT_TAG, msg)

    internal fun print(priority: Int, tag: String, msg: String, throwable: Throwable? = null) {
        printer?.print(priority, tag, msg, throwable)
    }
}

class TaggedLogger internal constructor(private val tag: String) {
    fun log(msg: String, vararg args: Any?) = print(Log.DEBUG, msg, args)

    fun debug(msg: String, vararg args: Any?) = print(Log.DEBUG, msg, args)

    fun info(msg: String, vararg args: Any?) = print(Log.INFO, msg, args)

    fun error(msg: String, vararg args: Any?) = print(Log.ERROR, msg, args)

    fun error(e: Throwable) = Logger.printer.print(Log.ERROR, tag, e.toString(), e)

    private fun print(priority: Int, msg: String, args: Array<out Any?>) {
        // Formatting happens only when arguments are given. A message like "100%" with no
        // arguments is printed as is rather than failing as a bad format.
        val text = if (args.isEmpty()) msg else String.format(msg, *args)
        Logger.printer.print(priority, tag, text)
    }
}
