/*
 * Pairs a customer's account and property ids with a session id.
 */
package com.zalbetia.dxa.common.internal.models

import com.zalbetia.dxa.common.internal.logic.GloballyUniqueId

data class Customer(
    val accountId: Long,
    val propertyId: Long
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var sessionId: String = GloballyUniqueId.get()
}
