// Stand-in for the Salesforce chat SDK's session event (the SDK is not served): ChatSessionManager
// only passes it on.
package com.salesforce.android.chat.core;

public interface SessionEvent {
}
