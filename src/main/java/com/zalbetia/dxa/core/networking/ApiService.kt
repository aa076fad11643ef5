/*
 * Retrofit endpoint definitions: each method becomes one HTTP request whose path, query string,
 * headers or multipart parts come from its annotated parameters. Each returns the Response
 * wrapping the decoded body. The methods take plain ids and request bodies, so models must be
 * turned into these values before the call.
 */
package com.zalbetia.dxa.core.networking

import okhttp3.MultipartBody
import okhttp3.RequestBody

import com.zalbetia.dxa.core.data.models.api.AppConfigResponse
import com.zalbetia.dxa.core.data.models.api.CreateVideoResponse
import com.zalbetia.dxa.core.data.models.api.SessionInfoResponse
import com.zalbetia.dxa.core.data.models.api.SetRetentionResponse
import com.zalbetia.dxa.core.data.models.api.UploadSessionResponse

import retrofit2.Response

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

internal interface ApiService {
    /**
     * The session data goes as a raw binary body. Retrofit leaves out a query parameter whose
     * value is null, so a null dnt or postSamplingFlag drops that parameter from the URL.
     */
    @POST("/asset/?type=asset")
    @Headers("Content-Type:application/octet-stream")
    suspend fun uploadSession(
        @Query("wid") wid: Number,
        @Query("sid") sid: String,
        @Query("lid") lid: String,
        @Query("passed") passed: Number,
        @Query("asset") asset: String,
        @Query("dnt") dnt: Number?,
        @Query("jspsf") postSamplingFlag: Int?,
        @Body sessionData: RequestBody,
    ): Response<UploadSessionResponse>

    /**
     * Path placeholders are bound by name, so the parameter order here can differ from the order
     * in the URL.
     */
    @POST("/api/video/setretention/{accountId}/{propertyId}/{sessionId}")
    suspend fun setRetention(
        @Path("propertyId") propertyId: Number,
        @Path("sessionId") sessionId: String,
        @Path("accountId") accountId: Number
    ): Response<SetRetentionResponse>

    @GET("/i/{accountId}/{propertyId}/app.session")
    suspend fun getSessionInformation(
        @Path("accountId") accountId: Number,
        @Path("propertyId") propertyId: Number,
    ): Response<SessionInfoResponse>

    /**
     * Every field is sent as its own form part, and the images go as a list of parts built
     * beforehand.
     */
    @Multipart
    @POST("/api/video/create")
    suspend fun createVideo(
        @Part("sid") sid: RequestBody,
        @Part("lid") lid: RequestBody,
        @Part("accountId") accountId: RequestBody,
        @Part("propertyId") propertyId: RequestBody,
        @Part("sdkVersion") sdkVersion: RequestBody,
        @Part("jspsf") jspsf: RequestBody,
        @Part("videoName") videoName: RequestBody,
        @Part("imagesDuration") imagesDuration: RequestBody,
        @Part images: List<MultipartBody.Part>,
    ): Response<CreateVideoResponse>

    @GET("/app-config/?get")
    suspend fun getAppConfig(@Query("wid") wid: Number): Response<AppConfigResponse>
}
