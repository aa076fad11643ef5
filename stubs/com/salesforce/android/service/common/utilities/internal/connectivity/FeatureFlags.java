// Stand-in for the Salesforce service SDK's radio type (the SDK is not served), under the name
// ConnectionInfo gives it: the mobile radio technology of a network subtype, UNKNOWN when none.
package com.salesforce.android.service.common.utilities.internal.connectivity;

import android.telephony.TelephonyManager;

public enum FeatureFlags {
    UNKNOWN, GPRS, EDGE, UMTS, CDMA, HSPA, LTE, NR;

    public static FeatureFlags fromType(int networkSubtype) {
        switch (networkSubtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return GPRS;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return EDGE;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return UMTS;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return CDMA;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return HSPA;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return LTE;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NR;
            default:
                return UNKNOWN;
        }
    }
}
