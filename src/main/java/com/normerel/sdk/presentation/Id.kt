package com.normerel.sdk.presentation

/**
 * Identifies a remote participant (its cId) in the presenter's pointer and entitlement maps.
 */
internal typealias Id = String
