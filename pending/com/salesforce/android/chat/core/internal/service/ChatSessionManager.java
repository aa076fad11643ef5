package com.salesforce.android.chat.core.internal.service;

import android.content.Context;

import java.security.GeneralSecurityException;

import model.ButtonMenu;
import model.ChatRequest;
import model.ChatSessionState;
import model.FooterMenu;
import model.WindowMenu;

import session.SessionDetails;

import chatcore.ChatBotListener;
import chatcore.ChatConfiguration;
import chatcore.SessionStateListener;

/**
 * {@link ChatSessionManager} manages listening and observing the Chat components, as well as
 * initiating the Chat.
 * <p>
 * The Chat is started and stopped with
 * {@link ChatSessionManager#startChat()} and {@link ChatSessionManager#stopChat()}.
 */
public class ChatSessionManager implements client.AgentEventListener, client.SessionEventListener, SessionStateListener, ChatBotListener, chatcore.AgentListener {
    static private final logging.ChatLogger LOG = logging.Loggers.forClass(ChatSessionManager.class);

    private final ChatService service;
    private final client.ChatClient chatClient;
    private events.ChatSessionListener listener;
    private model.AgentInformation sessionInfo;
    /**
     * -1 means no update has arrived yet. These values are what queueUpdated reports when the
     * state becomes InQueue.
     */
    private Integer queuePosition = -1, estimatedWaitTime = -1;

    @Override
    public void onAgentTransferred(model.AgentInformation agent) {
        // Transfer analytics are sent only after an agent has joined. Human to human counts as
        // agentTransfer and bot to human as botToAgentTransfer, while a transfer to a bot records
        // nothing. The listener is told in every case.
        if (sessionInfo != null) {
            if (!sessionInfo.isBot() && !agent.isBot()) {
                chatcore.ChatAnalytics.agentTransfer(ChatSessionState.Connected, agent.getName(), agent.getId());
            } else if (sessionInfo.isBot() && !agent.isBot()) {
                chatcore.ChatAnalytics.botToAgentTransfer(ChatSessionState.Connected, agent.getName(), agent.getId());
            }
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
    public void onAgentJoined(model.AgentInformation agent) {
        // sessionInfo changes only here. A later transfer is compared with the agent who joined,
        // not with the last transfer target.
        sessionInfo = agent;
        if (agent.isBot()) {
            chatcore.ChatAnalytics.botJoined(ChatSessionState.Connected, agent.getName(), agent.getId());
        } else {
            chatcore.ChatAnalytics.agentJoined(ChatSessionState.Connected, agent.getName(), agent.getId());
        }
        if (listener != null) {
            listener.onAgentJoined(agent);
        }
    }

    @Override
    public void onAgentJoinedConference(String name) {
        chatcore.ChatAnalytics.conferenceAgentJoined(ChatSessionState.Connected);
        if (listener != null) {
            listener.onAgentJoinedConference(name);
        }
    }

    @Override
    public void onChatMessageReceived(model.ChatMessage update) {
        // The text goes to analytics even when no listener is set.
        chatcore.ChatAnalytics.messageReceived(update.getText());
        if (listener != null) {
            listener.onChatMessageReceived(update);
        }
    }

    @Override
    public void onSessionUpdated(SessionDetails details) {
        // Recorded for analytics only, and the listener is not told.
        chatcore.ChatAnalytics.sessionUpdated(details.getId());
    }

    @Override
    public void onAgentLeftConference(String name) {
        chatcore.ChatAnalytics.conferenceAgentLeft(ChatSessionState.Connected);
        if (listener != null) {
            listener.onAgentLeftConference(name);
        }
    }

    @Override
    public void onChatNotification(model.ChatNotification notification) {
        if (listener != null) {
            listener.onChatNotification(notification);
        }
    }

    @Override
    public void onVisitorInfo(model.VisitorInfo visitorInfo) {
        if (listener != null) {
            listener.onVisitorInfo(visitorInfo);
        }
    }

    @Override
    public void onSessionEvent(chatcore.SessionEvent event) {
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

    /**
     * Callers get a fresh BasicAsync that only completes or fails. Unlike setTyping, failures are
     * not sent to analytics.
     */
    public async.Async<Void> sendMessage(final int chatEntryCutoffIndex, final String message) {
        final async.BasicAsync taskWrapper = async.BasicAsync.create();

        chatClient.sendMessage(chatEntryCutoffIndex, message)
                .onComplete(new async.Async.CompletionHandler() {
                    @Override
                    public void handleComplete(async.Async<?> deferred) {
                        taskWrapper.complete();
                    }
                })
                .onError(new async.Async.ErrorHandler() {
                    @Override
                    public void handleError(async.Async<?> deferred, Throwable e) {
                        taskWrapper.setError(e);
                    }
                });
        return taskWrapper;
    }

    public void startChat() {
        chatClient.startSession();
    }

    /**
     * Package-private, so only code in this package can end the session, while startChat is
     * public.
     */
    void stopChat() {
        chatClient.endSession();
    }

    @Override
    public void onStateChanged(livestate.LiveAgentChatState currentState, livestate.LiveAgentChatState oldState) {
        // With no listener, state changes are dropped, and so is the InQueue analytics event.
        if (null == listener) { return; }
        LOG.info("Current LiveAgentChat State: {}", currentState);

        switch (currentState) {
            case Verification:
                listener.onSessionStateChange(ChatSessionState.Verification);
                break;
            case Initializing:
                listener.onSessionStateChange(ChatSessionState.Initializing);
                break;
            // The names differ between the two enums. CreatingSession maps to Connecting, Chatting
            // to Connected and Ended to Disconnected. Any state not listed is ignored.
            case CreatingSession:
                listener.onSessionStateChange(ChatSessionState.Connecting);
                break;
            case InQueue:
                // Reports the last values stored by the queue callbacks, or -1 when none has
                // arrived.
                chatcore.ChatAnalytics.queueUpdated(ChatSessionState.InQueue, queuePosition, estimatedWaitTime);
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
        if (isTyping) {
            chatcore.ChatAnalytics.agentTypingStarted();
        } else {
            chatcore.ChatAnalytics.agentTypingStopped();
        }
        if (listener != null) {
            listener.onAgentTyping(isTyping);
        }
    }

    @Override
    public void onQueuePositionUpdate(int position) {
        this.queuePosition = position;
        if (listener != null) {
            listener.onQueuePositionUpdate(position);
        }
    }

    @Override
    public void onEstimatedWaitTimeUpdate(int minutes, int seconds) {
        // Only minutes are kept for the queue analytics. The seconds reach the listener only.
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

    /**
     * There is one listener. Setting a new one replaces the old one, and events that arrive while
     * it is null are lost.
     */
    public void setListener(events.ChatSessionListener listener) {
        this.listener = listener;
    }

    /**
     * The service doubles as the Android Context.
     */
    public Context getContext() {
        return service;
    }


    /**
     * Unlike sendMessage, a failure here is also reported to analytics.
     */
    public async.Async<Void> setTyping(boolean isTyping) {
        final async.BasicAsync taskWrapper = async.BasicAsync.create();

        chatClient.setTyping(isTyping)
                .onComplete(new async.Async.CompletionHandler() {
                    @Override
                    public void handleComplete(async.Async<?> deferred) {
                        taskWrapper.complete();
                    }
                })
                .onError(new async.Async.ErrorHandler() {
                    @Override
                    public void handleError(async.Async<?> deferred, Throwable e) {
                        chatcore.ChatAnalytics.requestFailed(e);
                        taskWrapper.setError(e);
                    }
                });
        return taskWrapper;
    }

    /**
     * The details are passed on through setResult. agentDetailsReceived is recorded on completion,
     * and failures go to analytics.
     */
    public async.Async<model.AgentDetails> requestAgentDetails(final String userID) {
        final async.BasicAsync taskWrapper = async.BasicAsync.create();

        chatClient.requestAgentDetails(userID)
                .onResult(new async.Async.ResultHandler<model.AgentDetails>() {
                    @Override
                    public void handleResult(async.Async<?> deferred, final model.AgentDetails agent) {
                        taskWrapper.setResult(agent);
                    }
                })
                .onComplete(new async.Async.CompletionHandler() {
                    @Override
                    public void handleComplete(async.Async<?> deferred) {
                        chatcore.ChatAnalytics.agentDetailsReceived();
                        taskWrapper.complete();
                    }
                })
                .onError(new async.Async.ErrorHandler() {
                    @Override
                    public void handleError(async.Async<?> deferred, Throwable e) {
                        chatcore.ChatAnalytics.requestFailed(e);
                        taskWrapper.setError(e);
                    }
                });

        return taskWrapper;
    }

    public async.Async<Void> submitForm(final int chatEntryCutoffIndex, final String type, final String formJson) {
        final async.BasicAsync taskWrapper = async.BasicAsync.create();

        chatClient.submitForm(chatEntryCutoffIndex, type, formJson)
                .onComplete(new async.Async.CompletionHandler() {
                    @Override
                    public void handleComplete(async.Async<?> deferred) {
                        taskWrapper.complete();
                    }
                })
                .onError(new async.Async.ErrorHandler() {
                    @Override
                    public void handleError(async.Async<?> deferred, Throwable e) {
                        taskWrapper.setError(e);
                    }
                });

        return taskWrapper;
    }

    public async.Async<Void> sendTypingIndicator(final int chatEntryCutoffIndex, final String userID) {
        final async.BasicAsync taskWrapper = async.BasicAsync.create();

        chatClient.sendTypingIndicator(chatEntryCutoffIndex, userID)
                .onComplete(new async.Async.CompletionHandler() {
                    @Override
                    public void handleComplete(async.Async<?> deferred) {
                        taskWrapper.complete();
                    }
                })
                .onError(new async.Async.ErrorHandler() {
                    @Override
                    public void handleError(async.Async<?> deferred, Throwable e) {
                        taskWrapper.setError(e);
                    }
                });
        return taskWrapper;
    }

    public async.Async<Void> sendRating(final String rating) {
        final async.BasicAsync taskWrapper = async.BasicAsync.create();

        chatClient.sendRating(rating)
                .onComplete(new async.Async.CompletionHandler() {
                    @Override
                    public void handleComplete(async.Async<?> deferred) {
                        taskWrapper.complete();
                    }
                })
                .onError(new async.Async.ErrorHandler() {
                    @Override
                    public void handleError(async.Async<?> deferred, Throwable e) {
                        taskWrapper.setError(e);
                    }
                });

        return taskWrapper;
    }

    /**
     * Registers for all five listener kinds, so every client event passes through this class.
     * Building a manager also moves the service to the foreground at once, with the notification
     * from crashReporter.
     */
    private ChatSessionManager(ChatService service, CrashReporter crashReporter, client.ChatClient chatClient) {
        this.service = service;
        this.chatClient = chatClient;
        this.chatClient
                .addAgentEventListener(this)
                .addSessionEventListener(this)
                .addStateListener(this)
                .addQueueListener(this)
                .addChatBotListener(this);

        service.startForeground(547, crashReporter.createNotification(service));
    }

    /**
     * Defaults are created on the first create call and then reused. A later call gets the same
     * ChatClient, and its configuration argument then has no effect.
     */
    static class Builder {
        private client.ChatClient chatClient;
        private CrashReporter serviceConfig;

        ChatSessionManager create(ChatService service, ChatConfiguration configuration) throws GeneralSecurityException {
            if (null == serviceConfig) {
                serviceConfig = new CrashReporter.Builder().build(service);
            }

            if (null == chatClient) {
                chatClient = new client.ChatClient.Builder()
                                       .context(service)
                                       .configuration(configuration)
                                       .build();
            }

            return new ChatSessionManager(service, serviceConfig, chatClient);
        }
    }
}
