// Stand-in for the Salesforce chat SDK's chatbot listener (the SDK is not served).
package com.salesforce.android.chat.core;

import com.salesforce.android.chat.core.model.ButtonMenu;
import com.salesforce.android.chat.core.model.FooterMenu;
import com.salesforce.android.chat.core.model.WindowMenu;

public interface ChatBotListener {
    void onChatButtonMenu(ButtonMenu menu);

    void onChatWindowMenu(WindowMenu menu);

    void onChatFooterMenu(FooterMenu menu);

    void onTextReceived(String message);
}
