/*
 * Tells whether the device's current WebView provider is the package in HW_WEBVIEW_PACKAGE. On
 * older releases, and when no package info comes back, the answer is false.
 */
package app.util;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

public final class WebViewUtils {
    private static final String HW_WEBVIEW_PACKAGE = "com.huawei.webview";

    private WebViewUtils() {
    }

    public static boolean isHwWebViewEnabled() {
        // getCurrentWebViewPackage needs API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        PackageInfo info = WebView.getCurrentWebViewPackage();
        return info != null && HW_WEBVIEW_PACKAGE.equals(info.packageName);
    }
}
