/*
 * Hosts one WebView in an activity. onCreate inflates the layout, colors the system bars, then
 * builds the WebView and appends it to the content layout. Only initWebView sets the webView
 * field, and loadUrl, the lifecycle methods and onKeyDown all dereference it, so they rely on
 * onCreate having run first. onDestroy tears the view down through releaseWebView.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welravan.app.member.R;

import app.log.Logger;
import app.web.JavascriptBridge;

public class WebViewActivity extends BaseActivity {
    /**
     * Resolved on first getValue, so getToolbar finds the view only after setContentView has run.
     */
    public final kotlin.Lazy toolbar = kotlin.LazyKt.lazy(
        () -> (Toolbar) WebViewActivity.this.findViewById(R.id.toolbar)
    );
    public final kotlin.Lazy contentLayout = kotlin.LazyKt.lazy(
        () -> (LinearLayout) WebViewActivity.this.findViewById(R.id.linearLayout)
    );
    public WebView webView;

    public static final void onToolbarNavigationClick(WebViewActivity webViewActivity, View view) {
        webViewActivity.supportFinishAfterTransition();
    }

    public final Toolbar getToolbar() {
        return (Toolbar) toolbar.getValue();
    }

    public final LinearLayout getContentLayout() {
        return (LinearLayout) contentLayout.getValue();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public final void initWebView() {
        WebView webView = new WebView(this);
        // Removes these three interface names from the new view before the bridge below is added.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // In a vertical LinearLayout, a height of 0 with weight 1.0 gives the view all the space
        // the other children leave over.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on, while file and content URL access, geolocation and
        // zoom controls are turned off.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setGeolocationEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // Scripts reach the bridge as injectedObject, and releaseWebView removes this same name,
        // so both strings must change together.
        webView.addJavascriptInterface(new JavascriptBridge(this), "injectedObject");
        if (webView.isHardwareAccelerated()) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        this.webView = webView;
        LinearLayout contentLayout2 = getContentLayout();
        WebView webView2 = this.webView;
        contentLayout2.addView(webView2);
    }

    public final void loadUrl(String url) {
        WebView webView2 = this.webView;
        webView2.loadUrl(url);
    }

    public final void releaseWebView() {
        // Detaches the view first, then stops loading, blanks the page and clears history and the
        // bridge; destroy() must come last because the view is unusable afterwards.
        getContentLayout().removeView(this.webView);
        WebView webView3 = this.webView;
        webView3.stopLoading();
        webView3.loadUrl("about:blank");
        webView3.clearHistory();
        webView3.removeAllViews();
        webView3.removeJavascriptInterface("injectedObject");
        webView3.setWebChromeClient(null);
        webView3.getSettings().setJavaScriptEnabled(false);
        webView3.destroy();
        Logger.INSTANCE.log("WebView has been released");
    }

    public final void setPageTitle(String title) {
        getToolbar().setTitle(title);
        // Each call reinstalls the toolbar as the support action bar and registers a new
        // navigation listener, replacing the previous one.
        setupToolbar(getToolbar());
    }

    public final void setupToolbar(Toolbar toolbar2) {
        setSupportActionBar(toolbar2);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebViewActivity.onToolbarNavigationClick(WebViewActivity.this, view);
            }
        });
    }

    public final void applyBarColors() {
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_background));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must precede initWebView, since getContentLayout looks up the layout view through
        // findViewById.
        setContentView(R.layout.activity_tinyweb);
        applyBarColors();
        initWebView();
    }

    @Override
    public void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated back press is handled here; other keys, held-back repeats and
        // a null event go to the superclass.
        if (keyCode != KeyEvent.KEYCODE_BACK || event == null || event.getRepeatCount() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        WebView webView2 = this.webView;
        if (webView2.canGoBack()) {
            WebView webView3 = this.webView;
            webView3.goBack();
        } else {
            // With no page history, falls back to supportFinishAfterTransition(), the same call the toolbar navigation makes.
            supportFinishAfterTransition();
        }
        // Returning true marks the back press as consumed, whether the view navigated back or the
        // activity finished.
        return true;
    }

    @Override
    public void onPause() {
        WebView webView2 = this.webView;
        // The WebView pauses before super.onPause and resumes after super.onResume; pauseTimers
        // and resumeTimers act on every WebView in the process, not only this one.
        webView2.onPause();
        WebView webView3 = this.webView;
        webView3.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebView webView2 = this.webView;
        webView2.onResume();
        WebView webView3 = this.webView;
        webView3.resumeTimers();
    }
}
