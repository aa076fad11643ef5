// Stand-in for the Salesforce chat SDK's ChatRequest model (the SDK is not served): ChatSessionManager only passes it on.
package com.salesforce.android.chat.core.model;

public interface ChatRequest {
}
