// Stand-in for the Salesforce chat UI SDK's feed component (the SDK is not served): its parts by
// index; ChatFeedActivityDelegate takes its view from entry 1.
package com.salesforce.android.chat.ui.internal.mvp;

public interface FeedComponent {
    Object get(int index);
}
