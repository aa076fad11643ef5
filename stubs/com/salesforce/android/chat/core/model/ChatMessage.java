// Stand-in for the Salesforce chat SDK's chat message model (the SDK is not served).
package com.salesforce.android.chat.core.model;

public interface ChatMessage {
    String getText();
}
