// Stand-in for the Salesforce chat SDK's agent information model (the SDK is not served).
package com.salesforce.android.chat.core.model;

public interface AgentInformation {
    boolean isBot();

    String getName();

    String getId();
}
