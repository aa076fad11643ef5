/*
 * Sealed parent type, so a when over its subclasses can be exhaustive without an else branch.
 */
package com.normerel.sdk.domain.usecase.session.model

sealed class IdFromPinResponse
