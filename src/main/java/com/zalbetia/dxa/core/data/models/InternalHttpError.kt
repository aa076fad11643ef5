/*
 * Serializable error-message record with the same shape as HttpError, but a separate
 * CollectionType subclass.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

@Serializable
data class InternalHttpError(val error: String) : CollectionType()
