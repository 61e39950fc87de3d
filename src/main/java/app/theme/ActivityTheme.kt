/*
 * Lets an activity apply the app theme through style.apply, which has to run before its views are
 * inflated.
 */
package app.theme

import android.app.Activity
import androidx.annotation.StyleRes
import com.welravan.app.member.R

object ActivityTheme {
    val style = Style(R.style.AppTheme)

    class Style(@StyleRes private val themeResId: Int) {
        fun apply(activity: Activity) = activity.setTheme(themeResId)
    }
}
