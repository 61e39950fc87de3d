/*
 * One shared AppComponent keeps the Application, which init must set before app is read, and a
 * single SessionManager. That manager's clear resets the stored login flag and both IDs in
 * UserPrefs and drops the WebView's session cookies.
 */
package app.di

import android.app.Application
import android.webkit.CookieManager
import app.core.UserPrefs

class AppComponent {
    lateinit var app: Application
        private set

    private val session = SessionManager()

    fun init(app: Application) {
        this.app = app
    }

    fun sessionManager(): SessionManager = session

    companion object {
        val component = AppComponent()

        fun getInstance() = component
    }
}

class SessionManager {
    fun clear() {
        UserPrefs.instance.setLogged(false)
        UserPrefs.instance.setUserLoginId("")
        UserPrefs.instance.setUserId("")
        CookieManager.getInstance().removeSessionCookies(null)
    }
}
