// Stand-in for the Salesforce service SDK's argument checks (the SDK is not served).
package com.salesforce.android.service.common.utilities.checks;

public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument must not be null");
        }
        return value;
    }
}
