/*
 * Sits between a ChatClient and one optional ChatSessionListener. It registers itself with the
 * client for agent, session, state, queue and chat bot events, records analytics for some of them,
 * and forwards each event to the listener when one is set. Outgoing actions go to the client, and
 * each Async the client returns is wrapped in a fresh BasicAsync that completes or fails with it.
 * It keeps the current agent and the latest queue figures so later events can be judged against
 * them. Building it also puts the service in the foreground.
 */
package com.salesforce.android.chat.core.internal.service;

import android.content.Context;

import java.security.GeneralSecurityException;

import com.salesforce.android.chat.core.model.ButtonMenu;
import com.salesforce.android.chat.core.model.ChatRequest;
import com.salesforce.android.chat.core.model.ChatSessionState;
import com.salesforce.android.chat.core.model.FooterMenu;
import com.salesforce.android.chat.core.model.WindowMenu;

import com.salesforce.android.chat.core.internal.session.SessionDetails;

import com.salesforce.android.chat.core.ChatBotListener;
import com.salesforce.android.chat.core.ChatConfiguration;
import com.salesforce.android.chat.core.SessionStateListener;
import com.salesforce.android.chat.core.AgentListener;
import com.salesforce.android.chat.core.ChatAnalytics;
import com.salesforce.android.chat.core.SessionEvent;
import com.salesforce.android.chat.core.events.ChatSessionListener;
import com.salesforce.android.chat.core.internal.client.AgentEventListener;
import com.salesforce.android.chat.core.internal.client.ChatClient;
import com.salesforce.android.chat.core.internal.client.SessionEventListener;
import com.salesforce.android.chat.core.internal.livestate.LiveAgentChatState;
import com.salesforce.android.chat.core.model.AgentDetails;
import com.salesforce.android.chat.core.model.AgentInformation;
import com.salesforce.android.chat.core.model.ChatMessage;
import com.salesforce.android.chat.core.model.ChatNotification;
import com.salesforce.android.chat.core.model.VisitorInfo;
import com.salesforce.android.service.common.utilities.async.Async;
import com.salesforce.android.service.common.utilities.async.BasicAsync;
import com.salesforce.android.service.common.utilities.logging.ChatLogger;
import com.salesforce.android.service.common.utilities.logging.Loggers;

/**
 * {@link ChatSessionManager} manages listening and observing the Chat components, as well as
 * initiating the Chat.
 * <p>
 * The Chat is started and stopped with
 * {@link ChatSessionManager#startChat()} and {@link ChatSessionManager#stopChat()}.
 */
public class ChatSessionManager implements AgentEventListener, SessionEventListener, SessionStateListener, ChatBotListener, AgentListener {
    static private final ChatLogger LOG = Loggers.forClass(ChatSessionManager.class);

    private final ChatService service;
    private final ChatClient chatClient;
    /**
     * Null until setListener is called; events are then not passed on, though any analytics call
     * placed before the null check still runs.
     */
    private ChatSessionListener listener;
    /**
     * The agent from the latest join or transfer; it is null before the first join, which turns
     * off transfer analytics.
     */
    private AgentInformation sessionInfo;
    /**
     * Both are -1 until the first queue update, and both go into queue analytics when the state
     * becomes InQueue.
     */
    private Integer queuePosition = -1, estimatedWaitTime = -1;

    @Override
    public void onAgentTransferred(AgentInformation agent) {
        // A transfer that arrives before any join skips analytics and leaves sessionInfo null, but
        // the listener still hears of it.
        if (sessionInfo != null) {
            // Human to human counts as agentTransfer and bot to human as botToAgentTransfer; a
            // transfer to a bot records nothing but still updates sessionInfo.
            if (!sessionInfo.isBot() && !agent.isBot()) {
                ChatAnalytics.agentTransfer(ChatSessionState.Connected, agent.getName(), agent.getId());
            } else if (sessionInfo.isBot() && !agent.isBot()) {
                ChatAnalytics.botToAgentTransfer(ChatSessionState.Connected, agent.getName(), agent.getId());
            }
            sessionInfo = agent;
        }
        if (listener != null) {
            listener.onAgentTransferred(agent);
        }
    }

    @Override
    public void onTransferInitiated() {
        if (listener != null) {
            listener.onTransferInitiated();
        }
    }

    @Override
    public void onAgentJoined(AgentInformation agent) {
        // sessionInfo is set here and updated on each later transfer, so a transfer is compared
        // with the current agent.
        sessionInfo = agent;
        if (agent.isBot()) {
            ChatAnalytics.botJoined(ChatSessionState.Connected, agent.getName(), agent.getId());
        } else {
            ChatAnalytics.agentJoined(ChatSessionState.Connected, agent.getName(), agent.getId());
        }
        if (listener != null) {
            listener.onAgentJoined(agent);
        }
    }

    @Override
    public void onAgentJoinedConference(String name) {
        // Conference analytics always pass Connected as the state.
        ChatAnalytics.conferenceAgentJoined(ChatSessionState.Connected);
        if (listener != null) {
            listener.onAgentJoinedConference(name);
        }
    }

    @Override
    public void onChatMessageReceived(ChatMessage update) {
        // Analytics receives the message text even when no listener is set.
        ChatAnalytics.messageReceived(update.getText());
        if (listener != null) {
            listener.onChatMessageReceived(update);
        }
    }

    @Override
    public void onSessionUpdated(SessionDetails details) {
        // Only analytics; there is no listener call for session updates.
        ChatAnalytics.sessionUpdated(details.getId());
    }

    @Override
    public void onAgentLeftConference(String name) {
        ChatAnalytics.conferenceAgentLeft(ChatSessionState.Connected);
        if (listener != null) {
            listener.onAgentLeftConference(name);
        }
    }

    @Override
    public void onChatNotification(ChatNotification notification) {
        if (listener != null) {
            listener.onChatNotification(notification);
        }
    }

    @Override
    public void onVisitorInfo(VisitorInfo visitorInfo) {
        if (listener != null) {
            listener.onVisitorInfo(visitorInfo);
        }
    }

    @Override
    public void onSessionEvent(SessionEvent event) {
        if (listener != null) {
            listener.onSessionEvent(event);
        }
    }

    @Override
    public void onChatRequest(ChatRequest request) {
        if (listener != null) {
            listener.onChatRequest(request);
        }
    }

    public Async<Void> sendMessage(final int chatEntryCutoffIndex, final String message) {
        // Wrapped through relay, so callers see completion or the error, but a failure is not
        // reported to analytics the way setTyping reports it.
        return relay(chatClient.sendMessage(chatEntryCutoffIndex, message));
    }

    /**
     * Sends a file the visitor attached (an image from the chat's attachment dialog) to the agent.
     * Like sendMessage, failures are not sent to analytics.
     */
    public Async<Void> sendFile(final byte[] data, final String mimeType) {
        return relay(chatClient.sendFile(data, mimeType));
    }

    /** A fresh BasicAsync that only completes or fails as the client's task does. */
    private static Async<Void> relay(Async<Void> task) {
        // The wrapper is returned at once and finishes only when the client's task calls one of
        // the two handlers; no result value is passed on.
        final BasicAsync taskWrapper = BasicAsync.create();

        task
                .onComplete(new Async.CompletionHandler() {
                    @Override
                    public void handleComplete(Async<?> deferred) {
                        taskWrapper.complete();
                    }
                })
                .onError(new Async.ErrorHandler() {
                    @Override
                    public void handleError(Async<?> deferred, Throwable e) {
                        taskWrapper.setError(e);
                    }
                });
        return taskWrapper;
    }

    public void startChat() {
        // State changes that follow come back through onStateChanged.
        chatClient.startSession();
    }

    void stopChat() {
        // Package-private, so only code in this package can end the session this way.
        chatClient.endSession();
    }

    @Override
    public void onStateChanged(LiveAgentChatState currentState, LiveAgentChatState oldState) {
        // With no listener nothing below runs, including the InQueue analytics call.
        if (null == listener) { return; }
        LOG.info("Current LiveAgentChat State: {}", currentState);

        // Internal states map onto public ones: CreatingSession becomes Connecting, Chatting
        // becomes Connected, and Ended becomes Disconnected; states not listed are not passed on.
        switch (currentState) {
            case Verification:
                listener.onSessionStateChange(ChatSessionState.Verification);
                break;
            case Initializing:
                listener.onSessionStateChange(ChatSessionState.Initializing);
                break;
            case CreatingSession:
                listener.onSessionStateChange(ChatSessionState.Connecting);
                break;
            case InQueue:
                // Uses the last stored figures, for example -1 and -1 if no queue update arrived
                // before the queue state.
                ChatAnalytics.queueUpdated(ChatSessionState.InQueue, queuePosition, estimatedWaitTime);
                listener.onSessionStateChange(ChatSessionState.InQueue);
                break;
            case Chatting:
                listener.onSessionStateChange(ChatSessionState.Connected);
                break;
            case EndingSession:
                listener.onSessionStateChange(ChatSessionState.Ending);
                break;
            case Ended:
                listener.onSessionStateChange(ChatSessionState.Disconnected);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAgentTyping(boolean isTyping) {
        // Start and stop are logged to analytics separately, before the listener hears of the
        // change.
        if (isTyping) {
            ChatAnalytics.agentTypingStarted();
        } else {
            ChatAnalytics.agentTypingStopped();
        }
        if (listener != null) {
            listener.onAgentTyping(isTyping);
        }
    }

    @Override
    public void onQueuePositionUpdate(int position) {
        // Stored so that a later InQueue state change can report it.
        this.queuePosition = position;
        if (listener != null) {
            listener.onQueuePositionUpdate(position);
        }
    }

    @Override
    public void onEstimatedWaitTimeUpdate(int minutes, int seconds) {
        // Only the minutes are kept for analytics: an update of 2 minutes 30 seconds stores 2,
        // while the listener receives both values.
        this.estimatedWaitTime = minutes;
        if (listener != null) {
            listener.onEstimatedWaitTimeUpdate(minutes, seconds);
        }
    }

    @Override
    public void onChatButtonMenu(ButtonMenu menu) {
        if (listener != null) {
            listener.onChatButtonMenu(menu);
        }
    }

    @Override
    public void onChatWindowMenu(WindowMenu menu) {
        if (listener != null) {
            listener.onChatWindowMenu(menu);
        }
    }

    @Override
    public void onChatFooterMenu(FooterMenu menu) {
        if (listener != null) {
            listener.onChatFooterMenu(menu);
        }
    }

    @Override
    public void onTextReceived(String message) {
        if (listener != null) {
            listener.onTextReceived(message);
        }
    }

    public void setListener(ChatSessionListener listener) {
        // Replaces any earlier listener; passing null stops forwarding.
        this.listener = listener;
    }

    public Context getContext() {
        // The service itself is returned as the Context.
        return service;
    }


    public Async<Void> setTyping(boolean isTyping) {
        final BasicAsync taskWrapper = BasicAsync.create();

        // Same wrapping as relay, but a failure is also reported to analytics before the wrapper
        // fails.
        chatClient.setTyping(isTyping)
                .onComplete(new Async.CompletionHandler() {
                    @Override
                    public void handleComplete(Async<?> deferred) {
                        taskWrapper.complete();
                    }
                })
                .onError(new Async.ErrorHandler() {
                    @Override
                    public void handleError(Async<?> deferred, Throwable e) {
                        ChatAnalytics.requestFailed(e);
                        taskWrapper.setError(e);
                    }
                });
        return taskWrapper;
    }

    public Async<AgentDetails> requestAgentDetails(final String userID) {
        final BasicAsync taskWrapper = BasicAsync.create();

        // The agent is set as the wrapper's result first; analytics records a received reply only
        // on completion, and any failure is reported to analytics.
        chatClient.requestAgentDetails(userID)
                .onResult(new Async.ResultHandler<AgentDetails>() {
                    @Override
                    public void handleResult(Async<?> deferred, final AgentDetails agent) {
                        taskWrapper.setResult(agent);
                    }
                })
                .onComplete(new Async.CompletionHandler() {
                    @Override
                    public void handleComplete(Async<?> deferred) {
                        ChatAnalytics.agentDetailsReceived();
                        taskWrapper.complete();
                    }
                })
                .onError(new Async.ErrorHandler() {
                    @Override
                    public void handleError(Async<?> deferred, Throwable e) {
                        ChatAnalytics.requestFailed(e);
                        taskWrapper.setError(e);
                    }
                });

        return taskWrapper;
    }

    public Async<Void> submitForm(final int chatEntryCutoffIndex, final String type, final String formJson) {
        final BasicAsync taskWrapper = BasicAsync.create();

        // Same completion and error passing as relay, written out in full; errors are not reported
        // to analytics.
        chatClient.submitForm(chatEntryCutoffIndex, type, formJson)
                .onComplete(new Async.CompletionHandler() {
                    @Override
                    public void handleComplete(Async<?> deferred) {
                        taskWrapper.complete();
                    }
                })
                .onError(new Async.ErrorHandler() {
                    @Override
                    public void handleError(Async<?> deferred, Throwable e) {
                        taskWrapper.setError(e);
                    }
                });

        return taskWrapper;
    }

    public Async<Void> sendTypingIndicator(final int chatEntryCutoffIndex, final String userID) {
        final BasicAsync taskWrapper = BasicAsync.create();

        // Same wrapping as submitForm, and failures are likewise not sent to analytics.
        chatClient.sendTypingIndicator(chatEntryCutoffIndex, userID)
                .onComplete(new Async.CompletionHandler() {
                    @Override
                    public void handleComplete(Async<?> deferred) {
                        taskWrapper.complete();
                    }
                })
                .onError(new Async.ErrorHandler() {
                    @Override
                    public void handleError(Async<?> deferred, Throwable e) {
                        taskWrapper.setError(e);
                    }
                });
        return taskWrapper;
    }

    public Async<Void> sendRating(final String rating) {
        final BasicAsync taskWrapper = BasicAsync.create();

        // Same wrapping again; a rating failure reaches the caller only through the wrapper.
        chatClient.sendRating(rating)
                .onComplete(new Async.CompletionHandler() {
                    @Override
                    public void handleComplete(Async<?> deferred) {
                        taskWrapper.complete();
                    }
                })
                .onError(new Async.ErrorHandler() {
                    @Override
                    public void handleError(Async<?> deferred, Throwable e) {
                        taskWrapper.setError(e);
                    }
                });

        return taskWrapper;
    }

    private ChatSessionManager(ChatService service, CrashReporter crashReporter, ChatClient chatClient) {
        this.service = service;
        this.chatClient = chatClient;
        // This one object is registered for all five event kinds, so every callback above is fed
        // by this client.
        this.chatClient
                .addAgentEventListener(this)
                .addSessionEventListener(this)
                .addStateListener(this)
                .addQueueListener(this)
                .addChatBotListener(this);

        // Puts the service in the foreground with a notification built by crashReporter, so every
        // new manager has this effect.
        service.startForeground(547, crashReporter.createNotification(service));
    }

    /**
     * Makes ChatSessionManager instances; the client and the crash reporter are built on first use
     * and then kept in the builder's fields.
     */
    static class Builder {
        private ChatClient chatClient;
        private CrashReporter serviceConfig;

        /**
         * Declares GeneralSecurityException, which callers must catch or pass on.
         */
        ChatSessionManager create(ChatService service, ChatConfiguration configuration) throws GeneralSecurityException {
            if (null == serviceConfig) {
                serviceConfig = new CrashReporter.Builder().build(service);
            }

            // Reused after the first call, so a second create on the same builder gives a new
            // manager on the same client.
            if (null == chatClient) {
                chatClient = new ChatClient.Builder()
                                       .context(service)
                                       .configuration(configuration)
                                       .build();
            }

            return new ChatSessionManager(service, serviceConfig, chatClient);
        }
    }
}
