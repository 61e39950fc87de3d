/*
 * Shows short toasts from a string resource or from text. The overload without a Context uses the
 * Application kept by AppUtils, so AppUtils.init must have run.
 */
package app.common

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

fun Context.showToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun showToast(text: String) {
    AppUtils.app.showToast(text)
}
