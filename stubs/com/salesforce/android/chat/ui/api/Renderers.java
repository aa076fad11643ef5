// Stand-in for the Salesforce chat UI SDK's renderers (the SDK is not served): types only.
package com.salesforce.android.chat.ui.api;

public final class Renderers {
    private Renderers() {
    }

    public interface MessageRenderer {
    }
}
