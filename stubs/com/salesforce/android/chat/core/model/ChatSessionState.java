// Stand-in for the Salesforce chat SDK's public chat session state (the SDK is not served).
package com.salesforce.android.chat.core.model;

public enum ChatSessionState {
    Verification, Initializing, Connecting, InQueue, Connected, Ending, Disconnected
}
