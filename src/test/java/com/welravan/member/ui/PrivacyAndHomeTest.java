/*
 * Covers HomeActivity's launch flow: the privacy consent screen it hands off to, the configured
 * WebView and its teardown, and the back key. Back first goes back in history, then hints, then
 * moves the task to back and clears the session. State kept by PrivacyPrefs, UserPrefs.instance
 * and ClickThrottle is reached through static members, so each test sets what it needs before
 * building the activity.
 */
package com.welravan.member.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welravan.app.member.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.core.UserPrefs;
import app.util.ClickThrottle;
import app.util.CookieUtils;
import app.util.PrivacyPrefs;
import app.web.JavascriptBridge;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndHomeTest {
    static final String START = "https://shop.example/wap/index.php";
    final Application app = RuntimeEnvironment.getApplication();

    Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void privacyConsentAgreeOrDisagree() {
        for (boolean agree : new boolean[] {true, false}) {
            PrivacyPrefs.setPrivacyShown(true);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher()).setup().get();
            assertTrue(home.isFinishing());
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
            PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
            assertEquals(app.getString(R.string.privacy_content),
                    ((android.widget.TextView) privacy.findViewById(R.id.privacy_text)).getText().toString());
            // Cleared so the init check sees only what the click caused.
            ShadowLog.clear();
            // Both buttons finish the privacy screen. Agreeing clears isShowPrivacy(), logs the
            // push SDK init and starts HomeActivity, while refusing leaves the flag set,
            // initialises nothing and starts no screen.
            privacy.findViewById(agree ? R.id.btn_agree : R.id.btn_disagree).performClick();
            assertTrue(privacy.isFinishing());
            assertEquals(!agree, PrivacyPrefs.isShowPrivacy());
            assertEquals(agree, logged("JPushInterface", "init("));
            next = shadowOf(app).getNextStartedActivity();
            assertEquals(agree ? HomeActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void homeScreenLoadsShopWithCookiesBridgeAndReleasesWebView() {
        PrivacyPrefs.setPrivacyShown(false);
        // The login id and user id end up in the shop cookies as user_login_id and user_name,
        // which are checked after destroy.
        UserPrefs.instance.setUserLoginId("L1");
        UserPrefs.instance.setUserId("U1");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, launcher()).setup();
        HomeActivity a = c.get();
        WebView web = a.webView;
        ShadowWebView sw = shadowOf(web);
        assertFalse(a.isFinishing());
        // The layout has a toolbar view, but it is not installed as the support action bar.
        assertNull(a.getSupportActionBar());
        assertNotNull(a.findViewById(R.id.toolbar));
        assertSame(a.findViewById(R.id.linearLayout), web.getParent());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertFalse(web.getSettings().getAllowFileAccess());
        assertTrue(sw.getJavascriptInterface("injectedObject") instanceof JavascriptBridge);
        assertEquals(START, sw.getLastLoadedUrl());
        WebViewClient client = sw.getWebViewClient();
        // The page URL itself is not intercepted, while an image URL is answered as image/png even
        // from a file URL under /none.
        assertNull(client.shouldInterceptRequest(web, request(START)));
        assertEquals("image/png", client.shouldInterceptRequest(web, request("file:///none/a.png")).getMimeType());
        assertTrue(sw.wasOnResumeCalled());
        c.pause();
        assertTrue(sw.wasOnPauseCalled());
        // Teardown blanks the page, destroys the WebView, detaches it from its parent and removes
        // the bridge.
        c.stop().destroy();
        assertEquals("about:blank", sw.getLastLoadedUrl());
        assertTrue(sw.wasDestroyCalled());
        assertNull(web.getParent());
        assertNull(sw.getJavascriptInterface("injectedObject"));
        String cookies = CookieUtils.INSTANCE.getCookie(START);
        assertTrue(cookies, cookies.contains("user_login_id=L1") && cookies.contains("user_name=U1"));
    }

    /**
     * Every method of this proxy returns the parsed Uri, so only getUrl() can be answered; a
     * method with another return type would fail with a ClassCastException.
     */
    static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> Uri.parse(url));
    }

    @Test
    public void backGoesBackThenHintsThenExitsAndClearsSession() throws Exception {
        // ClickThrottle keeps uptimes in a static array, so it is zeroed and the clock moved 2 s
        // forward, past the 1.5 s window, so that presses from earlier tests cannot count.
        Arrays.fill(ClickThrottle.uptimeHistory, 0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        PrivacyPrefs.setPrivacyShown(false);
        UserPrefs.instance.setLogged(true);
        UserPrefs.instance.setUserId("U1");
        // This file in the cache directory shows when the session is cleared.
        File cached = new File(app.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, launcher()).setup().get();
        ShadowWebView sw = shadowOf(a.webView);
        sw.pushEntryToHistory(START);
        sw.pushEntryToHistory(START + "?ctl=goods");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, sw.getGoBackInvocations());
        assertEquals(0, ShadowToast.shownToastCount());
        // Press 1 hints. Press 3 comes 100 ms after press 2, inside the window, so the task moves
        // to back and no third toast appears.
        for (int press = 1; press <= 3; press++) {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // press 2 comes after the 1.5 s window, so it only hints again
            assertEquals(Math.min(press, 2), ShadowToast.shownToastCount());
            assertEquals(press == 3, shadowOf(a).isTaskMovedToBack());
            ShadowLooper.idleMainLooper(press == 1 ? 1600 : 100, TimeUnit.MILLISECONDS);
            assertTrue(cached.exists());
        }
        assertEquals(app.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The exit clearing is deferred: only 200 ms later is the cache file deleted, the user
        // logged out and the user id emptied, while the activity itself is never finished.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(cached.exists());
        assertFalse(UserPrefs.instance.isLogged());
        assertEquals("", UserPrefs.instance.getUserId());
    }
}
