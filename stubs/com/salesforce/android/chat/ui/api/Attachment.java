// Stand-in for the Salesforce chat UI SDK's attachment (the SDK is not served): type only.
package com.salesforce.android.chat.ui.api;

public interface Attachment {
}
