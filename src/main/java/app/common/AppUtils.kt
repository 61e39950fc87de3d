/*
 * Keeps the Application given to init for use anywhere in the process. init must run first, or
 * reading app or calling clearCache throws.
 */
package app.common

import android.app.Application

object AppUtils {
    internal lateinit var app: Application
        private set

    @JvmStatic
    fun init(app: Application) {
        this.app = app
    }

    @JvmStatic
    fun clearCache() {
        app.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
