// Stand-in for the Salesforce chat SDK's session state listener (the SDK is not served).
package com.salesforce.android.chat.core;

import com.salesforce.android.chat.core.internal.livestate.LiveAgentChatState;

public interface SessionStateListener {
    void onStateChanged(LiveAgentChatState currentState, LiveAgentChatState oldState);
}
