// Stand-in for the Salesforce service SDK's intent factory (the SDK is not served), under the name
// its callers give it: OrientationTracker takes intent filters from it, ChatFeedActivityDelegate
// intents.
package com.salesforce.android.service.common.utilities.intents;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SessionManager {
    public SessionManager() {
    }

    public IntentFilter createIntentFilter(String action) {
        return new IntentFilter(action);
    }

    public Intent newIntent(Context context, Class<?> cls) {
        return new Intent(context, cls);
    }
}
