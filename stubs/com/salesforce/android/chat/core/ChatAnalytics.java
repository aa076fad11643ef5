// Stand-in for the Salesforce chat SDK's analytics recorder (the SDK is not served): each event
// goes to the debug log only.
package com.salesforce.android.chat.core;

import android.util.Log;

import com.salesforce.android.chat.core.model.ChatSessionState;

public final class ChatAnalytics {
    private static final String TAG = "ChatAnalytics";

    private ChatAnalytics() {
    }

    private static void record(String event, Object... values) {
        Log.d(TAG, event + java.util.Arrays.toString(values));
    }

    public static void agentTransfer(ChatSessionState state, String name, String id) {
        record("agentTransfer", state, name, id);
    }

    public static void botToAgentTransfer(ChatSessionState state, String name, String id) {
        record("botToAgentTransfer", state, name, id);
    }

    public static void botJoined(ChatSessionState state, String name, String id) {
        record("botJoined", state, name, id);
    }

    public static void agentJoined(ChatSessionState state, String name, String id) {
        record("agentJoined", state, name, id);
    }

    public static void conferenceAgentJoined(ChatSessionState state) {
        record("conferenceAgentJoined", state);
    }

    public static void conferenceAgentLeft(ChatSessionState state) {
        record("conferenceAgentLeft", state);
    }

    public static void messageReceived(String text) {
        record("messageReceived");
    }

    public static void sessionUpdated(String sessionId) {
        record("sessionUpdated", sessionId);
    }

    public static void queueUpdated(ChatSessionState state, Integer queuePosition, Integer estimatedWaitTime) {
        record("queueUpdated", state, queuePosition, estimatedWaitTime);
    }

    public static void agentTypingStarted() {
        record("agentTypingStarted");
    }

    public static void agentTypingStopped() {
        record("agentTypingStopped");
    }

    public static void requestFailed(Throwable error) {
        record("requestFailed", error);
    }

    public static void agentDetailsReceived() {
        record("agentDetailsReceived");
    }
}
