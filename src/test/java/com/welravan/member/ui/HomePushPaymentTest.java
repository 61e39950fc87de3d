/*
 * Exercises HomeActivity on two entry paths. A tapped push is logged and reported, and its rich
 * URL replaces the start page one second later only if it is an https shop URL. A payment check's
 * server answer decides whether home moves to the payment-done page, steps back, shows a toast or
 * shows an error dialog. The tests observe logs and the shadow WebView's last loaded URL, and idle
 * the main looper by hand to reach delayed steps.
 */
package com.welravan.member.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import api.request.NetworkManager;
import api.request.PaymentCheckRequest;
import app.payment.PaymentViewModel;
import app.util.PrivacyPrefs;
import app.web.JavascriptBridge;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class HomePushPaymentTest {
    static final String START = "https://shop.example/wap/index.php";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears the privacy flag first so that HomeActivity stays open rather than handing off to the
     * privacy screen.
     */
    Intent home() {
        PrivacyPrefs.setPrivacyShown(false);
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
    }

    /**
     * n_extras is itself JSON text, escaped inside the outer string, and carries custom_rich_url.
     */
    static String push(String url) {
        return "{\"msg_id\":\"m1\",\"rom_type\":1,\"n_title\":\"t\",\"n_content\":\"c\","
                + "\"n_extras\":\"{\\\"custom_rich_url\\\":\\\"" + url + "\\\"}\"}";
    }

    static long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void pushOpenedLoadsOnlyShopUrlAfterOneSecond() {
        String shop = START + "?x=1";
        Object[][] cases = { // onNewIntent, data URI, JMessageExtra, URL to load
            {false, null, push(shop), shop},
            {true, push(shop), "{bad", shop},
            {false, null, push("https://evil.example/wap/index.php?x=1"), null},
            {false, null, push("http://shop.example/wap/index.php?x=1"), null},
            {false, null, "{bad", null},
        };
        // The cases are a cold start with the push extra, a new intent whose data URI holds the
        // push and wins over a broken extra, a foreign host, a plain http URL, and a broken
        // payload; only the first two load.
        for (Object[] c : cases) {
            Intent intent = home().putExtra("JMessageExtra", (String) c[2]);
            if (c[1] != null) intent.setData(Uri.parse((String) c[1]));
            // In the onNewIntent case the activity first starts from a plain launch, and the log
            // is cleared before the push intent arrives so that only its lines are counted.
            ActivityController<HomeActivity> ctl = Robolectric.buildActivity(HomeActivity.class, (boolean) c[0] ? home() : intent);
            if ((boolean) c[0]) ctl.setup();
            ShadowLog.clear();
            if ((boolean) c[0]) ctl.newIntent(intent); else ctl.setup();
            ShadowWebView sw = shadowOf(ctl.get().webView);
            // The payload read is the data URI when one is set, else the extra, so parsed is false
            // only for the broken payload.
            boolean parsed = !"{bad".equals(c[1] == null ? c[2] : c[1]);
            assertEquals(1, logs("HomeActivity", "push msg content is"));
            assertEquals(parsed ? 1 : 0, logs("HomeActivity", "platform:xiaomi"));
            assertEquals(parsed ? 0 : 1, logs("HomeActivity", "parse notification error"));
            assertEquals(parsed ? 1 : 0, logs("JPushInterface", "reportNotificationOpened(msgId=m1, whichPushSDK=1)"));
            // At 900 ms the start page is still shown and no badge reset has run. 200 ms later,
            // past one second, an accepted URL has been loaded, and the badge has been reset to 0
            // once if the payload parsed.
            ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
            assertEquals(START, sw.getLastLoadedUrl());
            assertEquals(0, logs("JPushInterface", "setBadgeNumber"));
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertEquals(c[3] == null ? START : c[3], sw.getLastLoadedUrl());
            assertEquals(parsed ? 1 : 0, logs("JPushInterface", "setBadgeNumber(num=0)"));
        }
        // The last case left the reset count at 0, so the single reset here comes from a plain
        // launch with notifications turned off.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Robolectric.buildActivity(HomeActivity.class, home()).setup();
        assertEquals(1, logs("JPushInterface", "setBadgeNumber(num=0)"));
    }

    /**
     * Up to 200 rounds: each sleep gives the network thread time to answer, and each idle runs
     * what it posted to the main looper.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void paymentCheckFromBridgeDrivesHome() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Every request is redirected to the mock server's /api/query, whatever URL the code
            // builds.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ch ->
                    ch.proceed(ch.request().newBuilder().url(server.url("/api/query")).build())).build();
            ActivityController<HomeActivity> ctl = Robolectric.buildActivity(HomeActivity.class, home());
            // The view model must be stored under the provider's default key before setup(), so
            // that the activity gets this instance built on the test client instead of creating
            // its own.
            ctl.get().getViewModelStore().put("androidx.lifecycle.ViewModelProvider.DefaultKey:"
                    + PaymentViewModel.class.getCanonicalName(),
                    new PaymentViewModel(new PaymentCheckRequest(new NetworkManager(client))));
            HomeActivity a = ctl.setup().get();
            ShadowWebView sw = shadowOf(a.webView);
            JavascriptBridge bridge = (JavascriptBridge) sw.getJavascriptInterface("injectedObject");

            server.enqueue(new MockResponse().setBody("{\"data\":{\"result\":true}}"));
            bridge.checkPayment("7%2F8");
            await(() -> logs("Ding1Ding", "付款成功") == 1);
            // The trade number reaches the request body as given, still encoded, while the done
            // page gets it decoded: 7%2F8 becomes id=7/8 one second after success.
            assertTrue(server.takeRequest().getBody().readUtf8().contains("\"out_trade_no\":\"7%2F8\""));
            assertEquals(START, sw.getLastLoadedUrl());
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            assertEquals(START + "?ctl=payment&act=done&id=7/8", sw.getLastLoadedUrl());

            for (String url : new String[] {"a", "b", "c", "d"}) sw.pushEntryToHistory(url);
            String[] payTypes = {"1", "800212"};
            for (int i = 0; i < payTypes.length; i++) {
                server.enqueue(new MockResponse().setBody(
                        "{\"data\":{\"result\":false,\"response\":{\"data\":[{\"pay_type\":\"" + payTypes[i] + "\"}]}}}"));
                a.checkPayment("P" + i);
                int n = i + 1;
                await(() -> logs("Ding1Ding", "取消付款/付款失败") == n);
                // Worked through: pay_type 1 (i = 0) leaves goBack and toast counts at 0, while
                // pay_type 800212 (i = 1) goes back three times into the four history entries and
                // shows one toast.
                assertEquals(3 * i, sw.getGoBackInvocations());
                assertEquals(i, ShadowToast.shownToastCount());
            }
            assertEquals("付款未能成功，等陣可以再試過", ShadowToast.getTextOfLatestToast());

            // A 500 reply ends in a showing alert dialog whose message carries the status.
            server.enqueue(new MockResponse().setResponseCode(500));
            a.checkPayment("P3");
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("HTTP error 500", shadowOf(dialog).getMessage().toString());
        }
    }
}
