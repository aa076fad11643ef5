// Stand-in for the Salesforce chat SDK's live session details (the SDK is not served).
package com.salesforce.android.chat.core.internal.session;

public interface SessionDetails {
    String getId();
}
