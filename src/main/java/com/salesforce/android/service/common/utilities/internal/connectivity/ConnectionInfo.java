package com.salesforce.android.service.common.utilities.internal.connectivity;

import android.net.NetworkInfo;

import java.util.Locale;

/**
 * A snapshot of the connection info
 */
public class ConnectionInfo {
    private final FeatureFlags radioType;
    private final ConnectionType connectionType;
    private final boolean connected;

    /**
     * With no NetworkInfo set, the snapshot reports a disconnected WIFI connection with an UNKNOWN
     * radio type, so no field is ever left null.
     */
    protected ConnectionInfo(ConnectionInfoBuilder builder) {
        NetworkInfo networkInfo = builder.networkInfo;
        if (networkInfo == null) {
            connectionType = ConnectionType.WIFI;
            radioType = FeatureFlags.UNKNOWN;
            connected = false;
        } else {
            // Any network type other than mobile maps to WIFI. The subtype is mapped separately
            // even when the network is not mobile.
            connectionType = ConnectionType.fromType(networkInfo.getType());
            radioType = FeatureFlags.fromType(networkInfo.getSubtype());
            connected = networkInfo.isConnected();
        }
    }

    /**
     * The radio type
     *
     * @return Radio type or unknown if not a radio
     */
    public FeatureFlags getRadioType() {
        return radioType;
    }

    /**
     * The connection type
     *
     * @return Connection type
     */
    public ConnectionType getConnectionType() {
        return connectionType;
    }

    /**
     * Whether or not the info is connected
     *
     * @return True if the info is connected
     */
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        // The values are booleans and enum names, so the output reads the same in every default
        // locale.
        return String.format(Locale.getDefault(), "ConnectionInfo[IsConnected=%s, Technology=%s, " +
                "RadioType=%s]", connected, connectionType, radioType);
    }

    public static class ConnectionInfoBuilder {
        protected NetworkInfo networkInfo;

        public ConnectionInfoBuilder() {
        }

        public ConnectionInfo build() {
            return new ConnectionInfo(this);
        }

        public ConnectionInfoBuilder setNetworkInfo(NetworkInfo info) {
            networkInfo = info;
            return this;
        }
    }
}
