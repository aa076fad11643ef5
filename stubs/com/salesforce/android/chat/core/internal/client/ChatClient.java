// Stand-in for the Salesforce chat SDK's chat client (the SDK is not served): only the members
// ChatSessionManager calls. It talks to the live agent service named by the system property
// SERVER_URL_PROPERTY (server.chat.LiveAgentService on the loopback address stands in for it):
// starting requests a chat and polls it, reporting the queue position, the agent joining, the
// agent's messages and the end to the listeners on the main thread; messages and files go to the
// agent; ending ends the chat there.
// With the property unset there is no server: starting and ending only report the states, and
// every request fails.
package com.salesforce.android.chat.core.internal.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.salesforce.android.chat.core.AgentListener;
import com.salesforce.android.chat.core.ChatBotListener;
import com.salesforce.android.chat.core.ChatConfiguration;
import com.salesforce.android.chat.core.SessionStateListener;
import com.salesforce.android.chat.core.internal.livestate.LiveAgentChatState;
import com.salesforce.android.chat.core.model.AgentDetails;
import com.salesforce.android.chat.core.model.AgentInformation;
import com.salesforce.android.chat.core.model.ChatMessage;
import com.salesforce.android.service.common.utilities.async.Async;
import com.salesforce.android.service.common.utilities.async.BasicAsync;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ChatClient {
    /** System property naming the live agent service's origin, e.g. http://127.0.0.1:8080. */
    public static final String SERVER_URL_PROPERTY = "salesforce.chat.liveagent.url";
    private static final long POLL_MILLIS = 100;

    private final Context context;
    private final ChatConfiguration configuration;
    private final Set<AgentEventListener> agentEventListeners = new CopyOnWriteArraySet<>();
    private final Set<SessionEventListener> sessionEventListeners = new CopyOnWriteArraySet<>();
    private final Set<SessionStateListener> stateListeners = new CopyOnWriteArraySet<>();
    private final Set<AgentListener> queueListeners = new CopyOnWriteArraySet<>();
    private final Set<ChatBotListener> chatBotListeners = new CopyOnWriteArraySet<>();
    private LiveAgentChatState state = LiveAgentChatState.Ended;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * The server's origin comes from a system property in this stub, and the configuration kept by
     * the constructor is never read. The SDK's client instead reaches the Salesforce live agent
     * pod named in its ChatConfiguration.
     */
    private final String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
    private ScheduledExecutorService worker;
    private volatile String sessionId;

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
        if (serverUrl == null) {
            return;
        }
        moveTo(LiveAgentChatState.CreatingSession);
        sessionId = null;
        final ScheduledExecutorService current = Executors.newSingleThreadScheduledExecutor();
        worker = current;
        current.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sessionId = call("POST", "request", null, null).getAsJsonObject().get("id").getAsString();
                } catch (IOException e) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            endSession();
                        }
                    });
                    return;
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        moveTo(LiveAgentChatState.InQueue);
                    }
                });
                current.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        poll();
                    }
                }, 0, POLL_MILLIS, TimeUnit.MILLISECONDS);
            }
        });
    }

    public void endSession() {
        if (state == LiveAgentChatState.Ended || state == LiveAgentChatState.EndingSession) {
            return;
        }
        moveTo(LiveAgentChatState.EndingSession);
        final ScheduledExecutorService ending = worker;
        worker = null;
        if (ending == null) {
            moveTo(LiveAgentChatState.Ended);
            return;
        }
        ending.execute(new Runnable() {
            @Override
            public void run() {
                if (sessionId != null) {
                    try {
                        call("POST", "end", null, null);
                    } catch (IOException e) {
                        // The chat ends here even when the server can't be told.
                    }
                }
                ending.shutdownNow();
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        moveTo(LiveAgentChatState.Ended);
                    }
                });
            }
        });
    }

    public Async<Void> sendMessage(int chatEntryCutoffIndex, String message) {
        final JsonObject body = new JsonObject();
        body.addProperty("text", message);
        return send("message", gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** Sends a file (its bytes, of the given MIME type) to the agent of the chat. */
    public Async<Void> sendFile(byte[] data, String mimeType) {
        return send("file", data, mimeType);
    }

    private Async<Void> send(final String action, final byte[] body, final String contentType) {
        final ScheduledExecutorService current = worker;
        if (current == null || sessionId == null) {
            return noServer();
        }
        final BasicAsync<Void> result = BasicAsync.create();
        current.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call("POST", action, body, contentType);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            result.complete();
                        }
                    });
                } catch (final IOException e) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            result.setError(e);
                        }
                    });
                }
            }
        });
        return result;
    }

    /**
     * In this stub, this call and the next four (agent details, form, typing indicator, rating)
     * fail at once with an IllegalStateException. They never reach a server, even when the
     * property is set. The SDK's client sends such requests, such as the visitor's typing state,
     * to the live agent server.
     */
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

    /** One poll of the chat: each event the service holds reaches the listeners on the main thread. */
    private void poll() {
        final JsonElement reply;
        try {
            reply = call("GET", "poll", null, null);
        } catch (IOException e) {
            return; // polled again after the delay
        }
        for (final JsonElement element : reply.getAsJsonObject().getAsJsonArray("events")) {
            final JsonObject event = element.getAsJsonObject();
            onMain(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(JsonObject event) {
        if (state == LiveAgentChatState.Ended || state == LiveAgentChatState.EndingSession) {
            return;
        }
        switch (event.get("type").getAsString()) {
            case "queue":
                for (AgentListener listener : queueListeners) {
                    listener.onQueuePositionUpdate(event.get("position").getAsInt());
                }
                break;
            case "joined":
                final String name = event.get("name").getAsString();
                AgentInformation agent = new AgentInformation() {
                    @Override
                    public boolean isBot() {
                        return false;
                    }

                    @Override
                    public String getName() {
                        return name;
                    }

                    @Override
                    public String getId() {
                        return name;
                    }
                };
                moveTo(LiveAgentChatState.Chatting);
                for (AgentEventListener listener : agentEventListeners) {
                    listener.onAgentJoined(agent);
                }
                break;
            case "message":
                final String text = event.get("text").getAsString();
                ChatMessage message = new ChatMessage() {
                    @Override
                    public String getText() {
                        return text;
                    }
                };
                for (SessionEventListener listener : sessionEventListeners) {
                    listener.onChatMessageReceived(message);
                }
                break;
            case "ended":
                endSession();
                break;
            default:
                break;
        }
    }

    /** One request to the service about this chat; an answer other than 200 is an IOException. */
    private JsonElement call(String method, String action, byte[] body, String contentType) throws IOException {
        String query = sessionId == null ? "" : "?id=" + URLEncoder.encode(sessionId, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/chat/" + action + query).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Live agent service answered " + status + " to " + action);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, JsonElement.class);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void onMain(Runnable runnable) {
        main.post(runnable);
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
