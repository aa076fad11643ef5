/*
 * Exposes the connection, retry, timeout and identity settings of an SDK configuration, plus a
 * base URL read from a system property.
 */
package com.normerel.sdk.domain.usecase.session.model

import com.normerel.sdk.NormeRel

/**
 * The configuration is kept private, so callers reach it only through the properties below.
 */
class ConnectionPolicy(
    private val configuration: NormeRel.Configuration,
) {
    /**
     * Each property is a getter with no backing field, so it reads the configuration on every
     * access rather than copying values at construction.
     */
    val socketConnectionNumRetries get() = configuration.socketConnectionNumRetries
    val socketConnectionTimeout get() = configuration.socketConnectionTimeout
    val webRtcNumRetries get() = configuration.webRtcNumRetries
    val webRtcTimeout get() = configuration.webRtcTimeout
    val organizationKey get() = configuration.organizationKey
    val httpTimeout get() = configuration.httpTimeout
    val httpNumRetry get() = configuration.httpNumRetry
    val localUserName get() = configuration.localUserName
    val socketReconnectDelay get() = configuration.socketReconnectDelay
    val socketReconnectNum get() = configuration.socketReconnectNum
    /**
     * Not taken from the configuration; the system property normerel.sdk.url overrides it.
     */
    val baseUrl get() = System.getProperty("normerel.sdk.url", "https://edge.sdk.example/v3/")
}
