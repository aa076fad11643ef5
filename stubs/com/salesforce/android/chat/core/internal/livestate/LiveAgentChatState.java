// Stand-in for the Salesforce chat SDK's internal live chat state (the SDK is not served).
package com.salesforce.android.chat.core.internal.livestate;

public enum LiveAgentChatState {
    Verification, Initializing, CreatingSession, InQueue, Chatting, EndingSession, Ended
}
