// Stand-in for the Salesforce chat SDK's chatbot window menu model (the SDK is not served).
package com.salesforce.android.chat.core.model;

import java.util.Date;

public interface WindowMenu {
    Date getTimestamp();

    Item[] getItems();

    String getHeader();

    interface Item {
        int getIndex();

        String getLabel();
    }
}
