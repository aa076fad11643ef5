// Stand-in for the Salesforce chat SDK's session event listener (the SDK is not served).
package com.salesforce.android.chat.core.internal.client;

import com.salesforce.android.chat.core.SessionEvent;
import com.salesforce.android.chat.core.internal.session.SessionDetails;
import com.salesforce.android.chat.core.model.ChatMessage;
import com.salesforce.android.chat.core.model.ChatNotification;
import com.salesforce.android.chat.core.model.ChatRequest;
import com.salesforce.android.chat.core.model.VisitorInfo;

public interface SessionEventListener {
    void onChatMessageReceived(ChatMessage message);

    void onSessionUpdated(SessionDetails details);

    void onChatNotification(ChatNotification notification);

    void onVisitorInfo(VisitorInfo visitorInfo);

    void onSessionEvent(SessionEvent event);

    void onChatRequest(ChatRequest request);
}
