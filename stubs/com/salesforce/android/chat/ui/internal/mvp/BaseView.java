// Stand-in for the Salesforce chat UI SDK's base view of a presenter (the SDK is not served).
package com.salesforce.android.chat.ui.internal.mvp;

public interface BaseView<P> {
}
