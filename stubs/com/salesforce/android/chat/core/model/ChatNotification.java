// Stand-in for the Salesforce chat SDK's ChatNotification model (the SDK is not served): ChatSessionManager only passes it on.
package com.salesforce.android.chat.core.model;

public interface ChatNotification {
}
