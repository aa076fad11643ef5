/*
 * Bundles account, property, consent and tracking settings together with a Customer built from
 * them.
 */
package com.zalbetia.dxa.common.internal.models

import com.zalbetia.dxa.common.enums.CustomerConsentType

/**
 * JvmOverloads lets Java callers leave out trailing defaulted arguments.
 */
data class DXAConfig @JvmOverloads constructor(
    val accountId: Long,
    val propertyId: Long,
    val customerConsent: CustomerConsentType = CustomerConsentType.ANALYTICS_AND_RECORDING,
    val manualTrackingEnabled: Boolean = false,
    val mobileDataEnabled: Boolean = true
) {
    /**
     * Set in the body, so each construction or copy() builds a new Customer.
     */
    val customer: Customer = Customer(accountId, propertyId)
}
