// Stand-in for the Salesforce chat UI SDK's message formatter (the SDK is not served): type only.
package com.salesforce.android.chat.ui.formatting;

public interface MessageFormatter {
}
