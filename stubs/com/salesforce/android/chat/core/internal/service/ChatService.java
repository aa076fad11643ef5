// Stand-in for the Salesforce chat SDK's chat service (the SDK is not served): the Android service
// that holds the chat session. Binding builds the ChatSessionManager from the configuration in the
// intent and hands it out in a ServiceBinder; unbinding ends the chat.
package com.salesforce.android.chat.core.internal.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.security.GeneralSecurityException;

public class ChatService extends Service {
    private final ChatSessionManager.Builder managerBuilder = new ChatSessionManager.Builder();
    private ChatSessionManager sessionManager;

    @Override
    public IBinder onBind(Intent intent) {
        try {
            sessionManager = managerBuilder.create(this, new ChatConfigurationIntents().getConfiguration(intent));
        } catch (GeneralSecurityException e) {
            return null;
        }
        return new ServiceBinder.BinderFactory().create(sessionManager);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (sessionManager != null) {
            sessionManager.stopChat();
        }
        stopForeground(true);
        return false;
    }
}
