/*
 * Abstract supertype of session records; subtypes supply a Long o and a String t.
 */
package com.zalbetia.dxa.core.data.models.api

import kotlinx.serialization.Serializable

@Serializable
abstract class SessionDataTypeBase{
    abstract val o: Long
    abstract val t: String
}
