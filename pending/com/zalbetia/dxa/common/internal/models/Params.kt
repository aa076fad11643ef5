package com.zalbetia.dxa.common.internal.models

import android.content.Context

import cj.z_2

import com.zalbetia.dxa.common.internal.logic.DXADispatchers

/**
 * Data class equality compares all five fields, including context and the builder instance.
 */
data class Params constructor(
    val context: Context,
    val collectionApiBaseUrl: String,
    val videoProxyBaseUrl: String,
    val okHttpBuilder: z_2.a_2,
    val dispatchers: DXADispatchers
)
