// Stand-in for the Salesforce chat SDK's chat configuration (the SDK is not served): the
// serializable settings the chat service receives in its intent.
package com.salesforce.android.chat.core;

import java.io.Serializable;

public class ChatConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;
}
