/*
 * Groups the Android context, endpoint base URLs, HTTP client builder and dispatchers that
 * components need.
 */
package com.zalbetia.dxa.common.internal.models

import android.content.Context

import okhttp3.OkHttpClient

import com.zalbetia.dxa.common.internal.logic.DXADispatchers

/**
 * Holds a mutable builder, so changes made through one holder show in every other.
 */
data class Params constructor(
    val context: Context,
    val collectionApiBaseUrl: String,
    val videoProxyBaseUrl: String,
    val okHttpBuilder: OkHttpClient.Builder,
    val dispatchers: DXADispatchers
)
