/*
 * Groups one session's identifying values with an OkHttp RequestBody that carries its session
 * data.
 */
package com.zalbetia.dxa.common.internal.models

import okhttp3.RequestBody

/**
 * Only ipHandling may be null, and no field has a default.
 */
internal data class SessionInfoData(
    val wid: Number,
    val sid: String,
    val lid: String,
    val passed: Number,
    val asset: String,
   val ipHandling: Number?,
   val sessionData: RequestBody
)
