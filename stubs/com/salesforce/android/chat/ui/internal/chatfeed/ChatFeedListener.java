// Stand-in for the Salesforce chat UI SDK's chat feed listener (the SDK is not served): type only.
package com.salesforce.android.chat.ui.internal.chatfeed;

interface ChatFeedListener {
}
