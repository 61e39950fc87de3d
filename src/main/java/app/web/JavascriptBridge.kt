/*
 * Exposes checkPayment to page JavaScript. Such calls arrive off the main thread, so it moves to
 * the UI thread and forwards only if the activity is a ByWebViewActivity.
 */
package app.web

import android.webkit.JavascriptInterface
import app.webview.WebViewActivity
import com.welravan.member.ui.ByWebViewActivity

class JavascriptBridge(private val activity: WebViewActivity) {
    @JavascriptInterface
    fun checkPayment(paymentId: String) {
        activity.runOnUiThread {
            (activity as? ByWebViewActivity)?.checkPayment(paymentId)
        }
    }
}
