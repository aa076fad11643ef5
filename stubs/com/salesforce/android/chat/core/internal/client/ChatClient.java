// Stand-in for the Salesforce chat SDK's chat client (the SDK is not served): only the members
// ChatSessionManager calls. There is no live agent server behind it in this build: it holds the
// listeners, reports the session states of starting and ending a session, and fails every request
// to the server.
package com.salesforce.android.chat.core.internal.client;

import android.content.Context;

import com.salesforce.android.chat.core.AgentListener;
import com.salesforce.android.chat.core.ChatBotListener;
import com.salesforce.android.chat.core.ChatConfiguration;
import com.salesforce.android.chat.core.SessionStateListener;
import com.salesforce.android.chat.core.internal.livestate.LiveAgentChatState;
import com.salesforce.android.chat.core.model.AgentDetails;
import com.salesforce.android.service.common.utilities.async.Async;
import com.salesforce.android.service.common.utilities.async.BasicAsync;

import java.security.GeneralSecurityException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ChatClient {
    private final Context context;
    private final ChatConfiguration configuration;
    private final Set<AgentEventListener> agentEventListeners = new CopyOnWriteArraySet<>();
    private final Set<SessionEventListener> sessionEventListeners = new CopyOnWriteArraySet<>();
    private final Set<SessionStateListener> stateListeners = new CopyOnWriteArraySet<>();
    private final Set<AgentListener> queueListeners = new CopyOnWriteArraySet<>();
    private final Set<ChatBotListener> chatBotListeners = new CopyOnWriteArraySet<>();
    private LiveAgentChatState state = LiveAgentChatState.Ended;

    private ChatClient(Builder builder) {
        this.context = builder.context;
        this.configuration = builder.configuration;
    }

    public ChatClient addAgentEventListener(AgentEventListener listener) {
        agentEventListeners.add(listener);
        return this;
    }

    public ChatClient addSessionEventListener(SessionEventListener listener) {
        sessionEventListeners.add(listener);
        return this;
    }

    public ChatClient addStateListener(SessionStateListener listener) {
        stateListeners.add(listener);
        return this;
    }

    public ChatClient addQueueListener(AgentListener listener) {
        queueListeners.add(listener);
        return this;
    }

    public ChatClient addChatBotListener(ChatBotListener listener) {
        chatBotListeners.add(listener);
        return this;
    }

    public void startSession() {
        moveTo(LiveAgentChatState.Initializing);
    }

    public void endSession() {
        moveTo(LiveAgentChatState.EndingSession);
        moveTo(LiveAgentChatState.Ended);
    }

    public Async<Void> sendMessage(int chatEntryCutoffIndex, String message) {
        return noServer();
    }

    public Async<Void> setTyping(boolean isTyping) {
        return noServer();
    }

    public Async<AgentDetails> requestAgentDetails(String userId) {
        return noServer();
    }

    public Async<Void> submitForm(int chatEntryCutoffIndex, String type, String formJson) {
        return noServer();
    }

    public Async<Void> sendTypingIndicator(int chatEntryCutoffIndex, String userId) {
        return noServer();
    }

    public Async<Void> sendRating(String rating) {
        return noServer();
    }

    private void moveTo(LiveAgentChatState newState) {
        LiveAgentChatState oldState = state;
        state = newState;
        for (SessionStateListener listener : stateListeners) {
            listener.onStateChanged(newState, oldState);
        }
    }

    private static <T> Async<T> noServer() {
        return BasicAsync.<T>create().setError(new IllegalStateException("No live agent server in this build"));
    }

    public static class Builder {
        private Context context;
        private ChatConfiguration configuration;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder configuration(ChatConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public ChatClient build() throws GeneralSecurityException {
            if (context == null || configuration == null) {
                throw new IllegalStateException("A context and a configuration are needed");
            }
            return new ChatClient(this);
        }
    }
}
