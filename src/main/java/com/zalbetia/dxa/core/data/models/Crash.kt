/*
 * Serializable crash record in which only time is required; signal defaults to -1 and desc to
 * null.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

@Serializable
data class Crash(
    val symbols: List<String> = emptyList(),
    val signal: Int = -1,
    val time: Long,
    val desc: String? = null
) : CollectionType()
