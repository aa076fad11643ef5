/*
 * Maps Android ConnectivityManager type codes to WIFI or RADIO; each constant keeps its code for
 * fromType's lookup.
 */
package com.salesforce.android.service.common.utilities.internal.connectivity;

import android.net.ConnectivityManager;

/**
 * Type of connection
 */
public enum ConnectionType {
    /**
     * Wifi network
     */
    WIFI(ConnectivityManager.TYPE_WIFI),
    /**
     * A cellular network
     */
    RADIO(ConnectivityManager.TYPE_MOBILE);

    private final int mType;

    ConnectionType(int type) {
        mType = type;
    }

    static ConnectionType fromType(int type) {
        for (ConnectionType connectionType : ConnectionType.values()) {
            if (connectionType.mType == type) {
                return connectionType;
            }
        }
        // A code that matches neither constant falls back to WIFI, never null.
        return ConnectionType.WIFI;
    }
}
