/*
 * Checks how PushMessageService turns push callbacks into app events. Messages and registrations
 * become broadcasts, and a notification button click is logged according to its action extra. Tag,
 * alias, check-tag and mobile-number results are emitted on EventBus's event flow. JUnit builds a
 * new test instance per test, so each test gets its own Robolectric service.
 */
package com.welravan.member.jpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.util.EventBus;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;

import java.util.*;
import java.util.concurrent.*;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.*;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.future.FutureKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {
    private final PushMessageService service = Robolectric.setupService(PushMessageService.class);

    @Test
    public void messageAndRegisterAreBroadcast() {
        CustomMessage message = new CustomMessage();
        message.message = "hi";
        service.onMessage(service, message);
        service.onRegister(service, "reg-1");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("com.welravan.member.message", sent.get(0).getAction());
        assertEquals("hi", sent.get(0).getStringExtra("msg"));
        assertEquals(service.getPackageName(), sent.get(0).getPackage()); // only this app receives the text
        assertEquals("com.welravan.member.register", sent.get(1).getAction());
    }

    @Test
    public void buttonClickIsTakenFromItsExtra() {
        // Each case pairs the action extra with the last line expected under the service's log
        // tag; a null extra takes the null branch.
        String[][] cases = {{"my_extra2", "[onMultiActionClicked] 用户点击通知栏按钮二"},
                {null, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null"}};
        for (String[] c : cases) {
            service.onMultiActionClicked(service, new Intent().putExtra("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA", c[0]));
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PushMessageService");
            assertEquals(c[1], logs.get(logs.size() - 1).msg);
        }
    }

    @Test
    public void operatorResultsReachEventBus() throws Exception {
        CountDownLatch subscribed = new CountDownLatch(1);
        // Collects the event flow into a future on the default dispatcher. take(4) ends the
        // collection after four events and toList gathers them. The raw Continuation cast lets a
        // Java lambda stand in for the suspending block.
        CompletableFuture<List<Object>> received = FutureKt.future(GlobalScope.INSTANCE, Dispatchers.getDefault(),
                CoroutineStart.DEFAULT, (scope, cont) -> FlowKt.toList(FlowKt.take(FlowKt.onSubscription(
                        EventBus.INSTANCE.getEventFlow(), (collector, c) -> {
                            subscribed.countDown();
                            return Unit.INSTANCE;
                        }), 4), new ArrayList<>(), (Continuation) cont));
        assertTrue(subscribed.await(5, TimeUnit.SECONDS));
        JPushMessage[] m = {new JPushMessage(), new JPushMessage(), new JPushMessage(), new JPushMessage()};
        service.onTagOperatorResult(service, m[0]);
        service.onAliasOperatorResult(service, m[1]);
        service.onCheckTagOperatorResult(service, m[2]);
        service.onMobileNumberOperatorResult(service, m[3]);
        // Compared as sets, so the order in which the four results arrive does not matter.
        assertEquals(new HashSet<>(Arrays.asList(m)), new HashSet<>(received.get(5, TimeUnit.SECONDS)));
    }
}
