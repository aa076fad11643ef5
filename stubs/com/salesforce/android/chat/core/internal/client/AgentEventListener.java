// Stand-in for the Salesforce chat SDK's agent event listener (the SDK is not served).
package com.salesforce.android.chat.core.internal.client;

import com.salesforce.android.chat.core.model.AgentInformation;

public interface AgentEventListener {
    void onAgentJoined(AgentInformation agent);

    void onAgentTransferred(AgentInformation agent);

    void onTransferInitiated();

    void onAgentJoinedConference(String name);

    void onAgentLeftConference(String name);

    void onAgentTyping(boolean isTyping);
}
