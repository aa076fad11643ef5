/*
 * Three consent levels: analytics, analytics with recording, or none.
 */
package com.zalbetia.dxa.common.enums

enum class CustomerConsentType {
    ANALYTICS,
    ANALYTICS_AND_RECORDING,
    NONE
}
