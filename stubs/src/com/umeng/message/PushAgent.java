package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Stand-in for the push SDK's client (its push service is not to be had). It keeps the handlers;
 * register answers with a device token made here; the host delivers messages with deliver (a
 * custom message goes to the message handler, a notification is built by it and shown unless
 * notifications in the foreground are off) and taps with tap (to the click handler).
 */
public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private boolean notificationOnForeground = true;
    private int notificationPlaySound;
    private int nextNotificationId = 1;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setNotificationPlaySound(int mode) {
        notificationPlaySound = mode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setNotificaitonOnForeground(boolean show) {
        notificationOnForeground = show;
    }

    public void register(IUmengRegisterCallback callback) {
        // This answers at once on the calling thread; the push SDK registers with its server and
        // answers later.
        callback.onSuccess(UUID.nameUUIDFromBytes((context.getPackageName()
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString());
    }

    /** The host delivers a message: custom when it has custom text, else a notification. */
    public void deliver(UMessage msg) {
        if (msg.custom != null) {
            messageHandler.dealWithCustomMessage(context, msg);
            return;
        }
        Notification notification = messageHandler.getNotification(context, msg);
        if (notificationOnForeground) {
            if (notificationPlaySound == 1) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(nextNotificationId++, notification);
        }
    }

    /** The host reports a tap on a notification. */
    public void tap(UMessage msg) {
        clickHandler.dealWithCustomAction(context, msg);
    }
}
