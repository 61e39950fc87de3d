/*
 * Exercises app.util helpers under Robolectric. It covers text, channel, process-name, ID and
 * notification checks in AppUtils; clipboard, URL, share and toast helpers in AppUtils2; WebView
 * lock files; colour blending and click throttling; and EventBus, LifecycleHandler and
 * HandlerFactory.
 */
package app.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.*;

import com.welravan.app.member.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.*;
import kotlinx.coroutines.*;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.channels.FileChannel;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import app.thread.HandlerFactory;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final AppUtils utils = AppUtils.INSTANCE;

    @Test
    public void appUtilsReadTextManifestProcessIdAndNotifications() throws Exception {
        // Empty text and Korean-with-Latin text must give false; text with 中 and the two escaped
        // characters must give true.
        Object[][] texts = {{"", false}, {"abc 한", false}, {"a中", true}, {"\uF900", true}, {"\u3400", true}};
        for (Object[] t : texts) assertEquals((String) t[0], t[1], utils.containsChinese((String) t[0]));
        assertEquals("developer-default", utils.getChannel(ctx));

        int pid = (int) ProcessHandle.current().pid();
        // The expected name is this JVM's /proc cmdline with leading and trailing whitespace and
        // NUL bytes trimmed. A pid that can't exist must give null.
        String cmdline = new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline")));
        assertEquals(cmdline.trim(), utils.readProcessName(pid));
        assertNull(utils.readProcessName(Integer.MAX_VALUE));

        String id = utils.getUniqueId();
        UUID.fromString(id);
        assertEquals(id, utils.getUniqueId());

        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        assertTrue(utils.areNotificationsEnabled(ctx));
        // Either a channel at IMPORTANCE_NONE or notifications switched off for the app must make
        // the check false.
        nm.createNotificationChannel(new NotificationChannel("off", "off", NotificationManager.IMPORTANCE_NONE));
        assertFalse(utils.areNotificationsEnabled(ctx));
        nm.deleteNotificationChannel("off");
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(utils.areNotificationsEnabled(ctx));
    }

    @Test
    public void appUtils2ClipboardUrlsShareAndToast() {
        AppUtils2.copyToClipboard("hi");
        // Copying an empty string must leave the earlier clip in place, and that clip's label is
        // the copied text.
        AppUtils2.copyToClipboard("");
        ClipData clip = ctx.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals("hi", clip.getItemAt(0).getText().toString());
        assertEquals("hi", clip.getDescription().getLabel().toString());

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // An ftp link and an empty string must both start nothing.
        AppUtils2.openUrl(activity, "ftp://example.org/f");
        AppUtils2.openUrl(activity, "");
        assertNull(shadowOf(ctx).getNextStartedActivity());
        AppUtils2.openUrl(activity, "https://example.org/x");
        Intent view = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/x", view.getDataString());

        // Sharing wraps an ACTION_SEND text intent in a chooser. The chooser title and the subject
        // both come from R.string.action_share.
        AppUtils2.shareText(activity, "text");
        Intent chooser = shadowOf(ctx).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String share = ctx.getString(R.string.action_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(share, chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(share, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));

        AppUtils2.copyTextSafe("");
        assertNull(ShadowToast.getTextOfLatestToast());
        AppUtils2.copyTextSafe("copied");
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webViewLockKeptWhenFreeAndRecreatedWhenHeld() throws Exception {
        File lock = new File(ctx.getDataDir(), "app_webview_" + ctx.getPackageName() + "/webview_data.lock");
        lock.getParentFile().mkdirs();
        Files.write(lock.toPath(), new byte[] {1});
        // While no one holds it, the lock file must be left as it is, still one byte long.
        AppUtils2.clearWebViewLocks(ctx);
        assertEquals(1, lock.length());
        // While this test holds a lock on it, the call must leave an empty file in its place.
        try (FileChannel held = new RandomAccessFile(lock, "rw").getChannel()) {
            held.lock();
            AppUtils2.clearWebViewLocks(ctx);
        }
        assertTrue(lock.exists());
        assertEquals(0, lock.length());
    }

    @Test
    public void colourAndClickThrottles() {
        // The expected colour is each channel of 0x336699 scaled by (255 − 51) / 255, rounded and
        // made opaque; for example 0x66 = 102 → 81.6 → 0x52. With 0, the colour is kept and only
        // made opaque.
        assertEquals(0xFF29527A, StatusBarUtils.blendWithAlpha(0x336699, 51));
        assertEquals(0xFF336699, StatusBarUtils.blendWithAlpha(0x80336699, 0));

        // Both recorded times are zeroed and the looper moves the uptime clock. A click 2 s after
        // start is not rapid, the next one 1 s later is, and 1 s after that nothing falls within
        // 500 ms.
        ClickThrottle.uptimeHistory[0] = ClickThrottle.uptimeHistory[1] = 0;
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertFalse(ClickThrottle.INSTANCE.isRapidClick());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(ClickThrottle.INSTANCE.isRapidClick());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(ClickThrottle.INSTANCE.isWithinWindow(500));

        int[] runs = {0};
        Function0<Unit> block = () -> { runs[0]++; return Unit.INSTANCE; };
        ThrottleUtils.lastRunTime = 0;
        ThrottleUtils.INSTANCE.throttle(500, block);
        long before = System.currentTimeMillis();
        ThrottleUtils.lastRunTime = before - 100;
        // This call comes only 100 ms after the recorded run, inside 500 ms, so it is skipped, yet
        // lastRunTime must still move to now.
        ThrottleUtils.INSTANCE.throttle(500, block);
        assertEquals(1, runs[0]);
        assertTrue(ThrottleUtils.lastRunTime >= before);
        ThrottleUtils.lastRunTime = before - 1000;
        // Although 60 000 is passed, a run 1 s after the last one must happen, so with flag 1 that
        // argument is not the interval used.
        ThrottleUtils.throttleDefault(ThrottleUtils.INSTANCE, 60_000, block, 1, null);
        assertEquals(2, runs[0]);
    }

    @Test
    public void eventBusAndHandlers() {
        // A no-op continuation lets Java call the suspend emitEvent; getting Unit back means it
        // finished without suspending.
        Continuation<Unit> ignore = new Continuation<Unit>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { }
        };
        List<Object> got = new ArrayList<>();
        // Sent before any collector exists, "lost" must never reach got.
        assertEquals(Unit.INSTANCE, EventBus.INSTANCE.emitEvent("lost", ignore));
        // Unconfined runs the collector at once on the emitting thread, so got is filled before
        // cancel.
        Job job = FlowKt.launchIn(FlowKt.onEach(EventBus.INSTANCE.getEventFlow(), (e, c) -> { got.add(e); return Unit.INSTANCE; }),
                CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()));
        EventBus.INSTANCE.emitEvent("event", ignore);
        job.cancel(null);
        assertEquals(List.of("event"), got);

        // A one-element array lets the owner lambda return the registry built after it.
        LifecycleRegistry[] registry = new LifecycleRegistry[1];
        LifecycleOwner owner = () -> registry[0];
        registry[0] = new LifecycleRegistry(owner);
        registry[0].setCurrentState(Lifecycle.State.CREATED);
        Handler handler = new LifecycleHandler(owner);
        int[] runs = {0};
        handler.post(() -> runs[0]++);
        shadowOf(getMainLooper()).idle();
        handler.postDelayed(() -> runs[0]++, 100);
        // The delayed task is still queued when the owner is destroyed, so it must be dropped and
        // the handler's observer removed.
        registry[0].setCurrentState(Lifecycle.State.DESTROYED);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, runs[0]);
        assertEquals(0, registry[0].getObserverCount());

        assertNotNull(HandlerFactory.handler);
        // An async handler marks each message it sends as asynchronous, and the check on
        // isAsynchronous follows that.
        for (boolean async : new boolean[] {true, false}) {
            Handler h = HandlerFactory.INSTANCE.createHandler(getMainLooper(), async);
            Message m = Message.obtain(h, () -> { });
            h.sendMessage(m);
            assertEquals(async, m.isAsynchronous());
            assertSame(getMainLooper(), h.getLooper());
        }
    }
}
