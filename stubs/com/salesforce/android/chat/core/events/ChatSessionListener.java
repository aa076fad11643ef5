// Stand-in for the Salesforce chat SDK's chat session listener (the SDK is not served): the
// events ChatSessionManager passes on to its one listener.
package com.salesforce.android.chat.core.events;

import com.salesforce.android.chat.core.SessionEvent;
import com.salesforce.android.chat.core.model.AgentInformation;
import com.salesforce.android.chat.core.model.ButtonMenu;
import com.salesforce.android.chat.core.model.ChatMessage;
import com.salesforce.android.chat.core.model.ChatNotification;
import com.salesforce.android.chat.core.model.ChatRequest;
import com.salesforce.android.chat.core.model.ChatSessionState;
import com.salesforce.android.chat.core.model.FooterMenu;
import com.salesforce.android.chat.core.model.VisitorInfo;
import com.salesforce.android.chat.core.model.WindowMenu;

public interface ChatSessionListener {
    void onSessionStateChange(ChatSessionState state);

    void onAgentJoined(AgentInformation agent);

    void onAgentTransferred(AgentInformation agent);

    void onTransferInitiated();

    void onAgentJoinedConference(String name);

    void onAgentLeftConference(String name);

    void onAgentTyping(boolean isTyping);

    void onChatMessageReceived(ChatMessage message);

    void onChatNotification(ChatNotification notification);

    void onVisitorInfo(VisitorInfo visitorInfo);

    void onSessionEvent(SessionEvent event);

    void onChatRequest(ChatRequest request);

    void onQueuePositionUpdate(int position);

    void onEstimatedWaitTimeUpdate(int minutes, int seconds);

    void onChatButtonMenu(ButtonMenu menu);

    void onChatWindowMenu(WindowMenu menu);

    void onChatFooterMenu(FooterMenu menu);

    void onTextReceived(String message);
}
