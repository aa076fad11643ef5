// Stand-in for the Salesforce chat SDK's agent availability model (the SDK is not served): only
// its status values.
package com.salesforce.android.chat.core.model;

public interface AgentAvailability {
    enum Status {
        Unknown, NoAgentsAvailable, AgentsAvailable
    }
}
