/*
 * Pairs an entitlement with the participant who requested it.
 */
package com.normerel.sdk

data class Feature(
    val entitlement: Entitlement,
    val requestor: Participant,
)
