/*
 * Serializable record carrying a single error message string, typed as a CollectionType subclass.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

@Serializable
data class HttpError(val error: String) : CollectionType()
