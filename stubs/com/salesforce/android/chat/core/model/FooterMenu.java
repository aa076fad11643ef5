// Stand-in for the Salesforce chat SDK's chatbot footer menu model (the SDK is not served).
package com.salesforce.android.chat.core.model;

public interface FooterMenu {
    Item[] getItems();

    interface Item {
        String getDialogId();

        int getIndex();

        String getText();
    }
}
