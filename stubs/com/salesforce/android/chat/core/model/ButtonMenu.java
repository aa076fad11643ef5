// Stand-in for the Salesforce chat SDK's chatbot button menu model (the SDK is not served).
package com.salesforce.android.chat.core.model;

public interface ButtonMenu {
    Button[] getButtons();

    interface Button {
        int getIndex();

        String getLabel();
    }
}
