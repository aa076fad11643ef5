// Stand-in for the Salesforce chat SDK's queue listener (the SDK is not served), under the name
// ChatSessionManager gives it: it is the type ChatClient.addQueueListener takes.
package com.salesforce.android.chat.core;

public interface AgentListener {
    void onQueuePositionUpdate(int position);

    void onEstimatedWaitTimeUpdate(int minutes, int seconds);
}
