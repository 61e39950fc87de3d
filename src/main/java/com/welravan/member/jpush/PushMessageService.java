/*
 * JPush callback service that logs push events and passes some of them on. Custom messages and
 * registration become app broadcasts. Tag, alias, check-tag and mobile-number results go to
 * PushCallbackDispatcher before the JPush base class handles them. Notification button clicks are
 * logged according to the action extra on the click intent.
 */
package com.welravan.member.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import java.util.Objects;

import app.log.Logger;

import dispatch.PushCallbackDispatcher;

/**
 * Jiguang Push Message Service
 */
public class PushMessageService extends JPushMessageService {
    private static final String TAG = "PushMessageService";

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Logger.tag(TAG).log("[onMultiActionClicked] 用户点击了通知栏按钮");
        // requireNonNull throws NullPointerException if the click intent has no extras, so the
        // method ends there without reading an action.
        Bundle bundle = Objects.requireNonNull(intent.getExtras());
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        if (nActionExtra == null) {
            Logger.tag(TAG)
                    .log("ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }

        // Each of the three known extra values logs which button was tapped; any other non-null
        // value falls to the last branch.
        if (nActionExtra.equals("my_extra1")) {
            Logger.tag(TAG).log("[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Logger.tag(TAG).log("[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Logger.tag(TAG).log("[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Logger.tag(TAG).log("[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // The whole message object is logged, but only its message text is forwarded.
        Logger.tag(TAG).log("[onMessage] %s", customMessage);
        // Only this app's receivers for this action get it; they read the message text from the "msg" extra.
        Intent msgIntent = new Intent("com.welravan.member.message");
        // customMessage.message is put in as it is; a null text still sends the broadcast, with a
        // null extra.
        msgIntent.putExtra("msg", customMessage.message);
        msgIntent.setPackage(context.getPackageName());
        context.sendBroadcast(msgIntent);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Logger.tag(TAG).log("[onNotifyMessageArrived] %s", message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Logger.tag(TAG).log("[onNotifyMessageDismiss] %s", message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Logger.tag(TAG).log("[onRegister] %s", registrationId);
        // This broadcast carries no extras, so the registration id only appears in the log line
        // above.
        Intent intent = new Intent("com.welravan.member.register");
        context.sendBroadcast(intent);
    }

    @Override
    public void onConnected(Context context, boolean connected) {
        Logger.tag(TAG).log("[onConnected] %s", connected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Logger.tag(TAG).log("[onCommandResult] %s", cmdMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Logger.tag(TAG).log("[onNotifyMessageOpened] %s", message);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        // The dispatcher gets the result before the superclass handles it; the three operator
        // callbacks below keep the same order.
        PushCallbackDispatcher.getInstance().dispatchMobileNumberResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushCallbackDispatcher.getInstance().dispatchTagResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushCallbackDispatcher.getInstance().dispatchCheckTagResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        PushCallbackDispatcher.getInstance().dispatchAliasResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // Here the superclass runs first and the log follows, the reverse of the order in the
        // operator callbacks.
        super.onNotificationSettingsCheck(context, isOn, source);
        Logger.tag(TAG).log("[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
}
