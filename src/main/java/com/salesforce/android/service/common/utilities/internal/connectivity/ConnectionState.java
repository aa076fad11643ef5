/*
 * Four connection states, in ordinal order UNKNOWN through DISCONNECTED, with no fields.
 */
package com.salesforce.android.service.common.utilities.internal.connectivity;

public enum ConnectionState {
    UNKNOWN,
    CONNECTED,
    SWITCHING,
    DISCONNECTED,
}
