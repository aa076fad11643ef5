// Stand-in for the Salesforce chat SDK's chatbot rich message (the SDK is not served): a message
// type and the payload read for it.
package com.salesforce.android.chat.core.internal.richmessage;

public class RichMessage {
    private final String type;
    private final Object payload;

    public RichMessage(String type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }
}
