/*
 * Declares the Live REST endpoints as a Retrofit interface; ApiProvider builds it against a base
 * URL, and each suspend call decodes its JSON response into the named model with
 * kotlinx.serialization.
 */
package com.normerel.sdk.data.network.rest

import com.normerel.sdk.domain.usecase.session.model.DiscoveryRequest
import com.normerel.sdk.domain.usecase.session.model.IdResponse
import com.normerel.sdk.domain.usecase.session.model.PinChallenge
import com.normerel.sdk.domain.usecase.session.model.SessionRequest
import com.normerel.sdk.domain.usecase.session.model.SessionResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Specification for the Live REST API
 */
internal interface LiveService {

    @GET("challenge")
    suspend fun requestChallenge(): PinChallenge

    /**
     * Retrofit omits null query parameters, so by default only the pin in the path is sent.
     */
    @GET("{pin}/metadata")
    suspend fun discoverSessionId(
        @Path("pin") pin: String,
        @Query("answer") answer: String? = null,
        @Query("challenge") challenge: String? = null,
    ): IdResponse

    @POST("live/connect")
    suspend fun discoverSession(@Body request: DiscoveryRequest): SessionResponse

    /**
     * The leading slash makes Retrofit resolve this path against the host root, ignoring any path
     * in the base URL; the Unit return discards the body.
     */
    @POST("/connect")
    suspend fun connectSession(@Body request: SessionRequest)
}
