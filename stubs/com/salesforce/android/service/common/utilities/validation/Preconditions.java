// Stand-in for the Salesforce service SDK's precondition checks (the SDK is not served).
package com.salesforce.android.service.common.utilities.validation;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
