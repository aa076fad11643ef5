// Stand-in for the Salesforce chat SDK's way into its chat service (the SDK is not served): the
// chat UI binds ChatService with a configuration (put in the intent by ChatConfigurationIntents),
// gets the ChatSessionManager out of the ServiceBinder, and ends the chat through it.
package com.salesforce.android.chat.core.internal.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.salesforce.android.chat.core.ChatConfiguration;

public class ChatServiceConnection implements ServiceConnection {
    /** Gets the chat service's session manager once the service is bound. */
    public interface Callback {
        void onConnected(ChatSessionManager sessionManager);
    }

    private final Context context;
    private final Callback callback;
    private ChatSessionManager sessionManager;
    private boolean bound;

    public ChatServiceConnection(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** The intent that binds ChatService with this configuration. */
    public static Intent intent(Context context, ChatConfiguration configuration) {
        return new ChatConfigurationIntents().putConfiguration(new Intent(context, ChatService.class), configuration);
    }

    public boolean bind(ChatConfiguration configuration) {
        bound = context.bindService(intent(context, configuration), this, Context.BIND_AUTO_CREATE);
        return bound;
    }

    /** Ends the chat, if the service was reached, and lets the service go. */
    public void end() {
        if (sessionManager != null) {
            sessionManager.stopChat();
        }
        if (bound) {
            bound = false;
            context.unbindService(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof ServiceBinder) {
            sessionManager = ((ServiceBinder) binder).getService();
            callback.onConnected(sessionManager);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        sessionManager = null;
    }
}
