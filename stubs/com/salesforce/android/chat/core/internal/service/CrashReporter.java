// Stand-in for the Salesforce chat SDK's helper of the same name (the SDK is not served), as
// ChatSessionManager uses it: it makes the notification the chat service runs in the foreground
// with.
package com.salesforce.android.chat.core.internal.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

class CrashReporter {
    private static final String CHANNEL_ID = "chat_service";

    private CrashReporter() {
    }

    Notification createNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_LOW));
            }
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setOngoing(true)
                .build();
    }

    static class Builder {
        CrashReporter build(Context context) {
            return new CrashReporter();
        }
    }
}
