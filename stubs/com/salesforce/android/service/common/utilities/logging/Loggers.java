// Stand-in for the Salesforce SDK's logger factory (the SDK is not served).
package com.salesforce.android.service.common.utilities.logging;

public final class Loggers {
    private Loggers() {
    }

    public static ChatLogger forClass(Class<?> cls) {
        String tag = cls.getSimpleName();
        return new ChatLogger(tag.length() > 23 ? tag.substring(0, 23) : tag);
    }
}
