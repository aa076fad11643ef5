/*
 * Builds two Retrofit clients that share one Moshi instance: one for the collection API with short
 * timeouts and one for the video proxy with longer ones. Each Api call runs on a configurable
 * coroutine context and goes to one of the two clients. The Builder collects base URLs, the
 * service interface, an OkHttp builder and a log service, and build() requires all of them.
 * detectHttpErrors adds an interceptor that records 400–500 responses against the current screen.
 * It must be called after okHttpClientBuilder() has been set.
 */
package com.zalbetia.dxa.core.networking

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.zalbetia.dxa.common.enums.ConnectivityType
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.logic.providers.ActivityProvider
import com.zalbetia.dxa.common.internal.models.Customer
import com.zalbetia.dxa.common.internal.models.Session
import com.zalbetia.dxa.common.internal.models.SessionInfoData
import com.zalbetia.dxa.core.data.models.api.AppConfigResponse
import com.zalbetia.dxa.core.data.models.api.CreateVideoResponse
import com.zalbetia.dxa.core.data.models.api.SessionInfoResponse
import com.zalbetia.dxa.core.data.models.api.SetRetentionResponse
import com.zalbetia.dxa.core.data.models.api.UploadSessionResponse
import com.zalbetia.dxa.core.data.models.api.VideoInfoDataBody
import com.zalbetia.dxa.core.errors.ScreenHttpError
import com.zalbetia.dxa.core.errors.ScreenHttpErrorsDataSource
import com.zalbetia.dxa.core.log.LogService
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implements Api by calling the collection client or the video proxy client, each wrapped in
 * withContext(networkContext).
 */
internal class NetworkStack(
    collectionApiBaseUrl: String,
    videoProxyBaseUrl: String,
    private val networkContext: CoroutineContext,
    apiServiceClass: Class<ApiService>,
    apiOkHttpClientBuilder: OkHttpClient.Builder,
) : Api {

    private val collectionService: ApiService
    private val videoProxyService: ApiService

    init {
        val moshi: Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        // Copy the builder so the video proxy timeouts below do not overwrite these
        val okCollectionBuilder = apiOkHttpClientBuilder.build().newBuilder()
            .connectTimeout(COLLECTION_CONNECTION_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(COLLECTION_READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(COLLECTION_READ_TIMEOUT, TimeUnit.SECONDS)

        // Changes the caller's builder itself rather than a copy, so these timeouts reach only the
        // video proxy client because the collection copy was already taken above. Interceptors
        // added to the builder earlier, such as the one from detectHttpErrors, are present on both
        // clients.
        val okVideoProxyBuilder = apiOkHttpClientBuilder
            .connectTimeout(VIDEO_PROXY_CONNECTION_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(VIDEO_PROXY_READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(VIDEO_PROXY_READ_TIMEOUT, TimeUnit.SECONDS)

        // Both Retrofit instances use the same Moshi with KotlinJsonAdapterFactory, so responses
        // from either host are parsed the same way.
        val retrofitCollection = Retrofit.Builder()
            .baseUrl(collectionApiBaseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(okCollectionBuilder.build())
            .build()

        val retrofitVideoProxy = Retrofit.Builder()
            .baseUrl(videoProxyBaseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(okVideoProxyBuilder.build())
            .build()

        // Both services are created from the same interface, so either one exposes every endpoint;
        // the overrides below decide which host each call reaches.
        collectionService = retrofitCollection.create(apiServiceClass)
        videoProxyService = retrofitVideoProxy.create(apiServiceClass)
    }

    /**
     * Sent to the video proxy host, with the body unpacked into separate request parameters in the
     * order the service method declares.
     */
    override suspend fun createVideo(videoInfoBody: VideoInfoDataBody): Response<CreateVideoResponse> =
        withContext(networkContext) {
            videoProxyService.createVideo(
                videoInfoBody.sid,
                videoInfoBody.lid,
                videoInfoBody.accountId,
                videoInfoBody.propertyId,
                videoInfoBody.sdkVersion,
                videoInfoBody.jspsf,
                videoInfoBody.videoName,
                videoInfoBody.imagesDuration,
                videoInfoBody.images,
            )
        }

    /**
     * Sent to the collection host, keyed only by the customer's propertyId.
     */
    override suspend fun getAppConfig(customer: Customer): Response<AppConfigResponse> =
        withContext(networkContext) {
            collectionService.getAppConfig(customer.propertyId)
        }

    override suspend fun getSessionInformation(customer: Customer): Response<SessionInfoResponse> =
        withContext(networkContext) {
            collectionService.getSessionInformation(customer.accountId, customer.propertyId)
        }

    /**
     * Sent to the video proxy host, so it uses the longer 30-second connect and 60-second read
     * timeouts.
     */
    override suspend fun setRetention(session: Session): Response<SetRetentionResponse> =
        withContext(networkContext) {
            videoProxyService.setRetention(
                session.propertyId,
                session.localSessionId,
                session.accountId,
            )
        }

    /**
     * sessionCount may be null and is passed through unchanged to the service.
     */
    override suspend fun uploadSession(
        sessionInfoData: SessionInfoData,
        sessionCount: Int?,
    ): Response<UploadSessionResponse> =
        withContext(networkContext) {
            collectionService.uploadSession(
                sessionInfoData.wid,
                sessionInfoData.sid,
                sessionInfoData.lid,
                sessionInfoData.passed,
                sessionInfoData.asset,
                sessionInfoData.ipHandling,
                sessionCount,
                sessionInfoData.sessionData,
            )
        }

    companion object {
        fun builder() = Builder()

        /**
         * Timeouts are in seconds. The read value is reused as the write timeout, so collection
         * requests get 10/10/10 and video proxy requests get 30/60/60.
         */
        private const val COLLECTION_CONNECTION_TIMEOUT: Long = 10
        private const val COLLECTION_READ_TIMEOUT: Long = 10
        private const val VIDEO_PROXY_CONNECTION_TIMEOUT: Long = 30
        private const val VIDEO_PROXY_READ_TIMEOUT: Long = 60

        /**
         * Get the type of connection a device is using
         * */
        fun getConnectionType(context: Context): ConnectivityType {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // If there is no active network, or its capabilities cannot be read, this is null and
            // the method returns NONE.
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (networkCapabilities != null) {
                // Transports are checked from top to bottom, so a network that reports both Wi-Fi
                // and cellular is returned as WIFI.
                return when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectivityType.WIFI
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectivityType.MOBILE
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectivityType.ETHERNET
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> ConnectivityType.BLUETOOTH
                    else -> ConnectivityType.NONE
                }
            }
            return ConnectivityType.NONE
        }
    }

    /**
     * Builder for class
     * */
    class Builder {

        private var collectionApiBaseUrl: String? = null
        private var videoProxyBaseUrl: String? = null
        /**
         * This is the only setting with a default; every other field must be set before build().
         */
        private var networkContext: CoroutineContext = Dispatchers.IO
        private var apiServiceClass: Class<ApiService>? = null
        private var okHttpClientBuilder: OkHttpClient.Builder? = null
        private var logService: LogService? = null

        fun apiService(apiServiceClass: Class<ApiService>) = apply { this.apiServiceClass = apiServiceClass }

        /**
         * logService is required here but not passed to NetworkStack; it is only read by the
         * interceptor from detectHttpErrors, which reads the Builder field each time a request
         * runs.
         */
        fun build(): NetworkStack {
            require(collectionApiBaseUrl != null) { "`collectionApiBaseUrl` is required" }
            require(videoProxyBaseUrl != null) { "`videoProxyBaseUrl` is required" }
            require(apiServiceClass != null) { "`apiServiceClass` is required" }
            require(okHttpClientBuilder != null) { "`okHttpClientBuilder` is required" }
            require(logService != null) { "`logService` is required" }
            return NetworkStack(
                collectionApiBaseUrl = collectionApiBaseUrl!!,
                videoProxyBaseUrl = videoProxyBaseUrl!!,
                networkContext = networkContext,
                apiServiceClass = apiServiceClass!!,
                apiOkHttpClientBuilder = okHttpClientBuilder!!,
            )
        }

        fun collectionApiBaseUrl(collectionApiBaseUrl: String) = apply { this.collectionApiBaseUrl = collectionApiBaseUrl }

        /**
         * Track HTTP error responses and store them for the current screen
         * */
        fun detectHttpErrors(screenInfoDataSource: ScreenInfoDataSource, screenHttpErrorsDataSource: ScreenHttpErrorsDataSource) = apply {
            // The safe call adds nothing if okHttpClientBuilder() has not been called yet, so the
            // interceptor is silently lost if the builder is supplied afterwards.
            okHttpClientBuilder?.addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                    val request = chain.request().newBuilder().build()
                    val response = chain.proceed(request)
                    logService?.logger?.log("Request response code" + response.code)
                    val code = response.code
                    // The range includes both ends: 404 and 500 are recorded, but 503 and 302 are
                    // not.
                    if (code in 400..500) {
                        // Uses the simple class name of the current activity. When there is no
                        // current activity, the error is logged only by the line above and is not
                        // stored.
                        val screenName = ActivityProvider.currentActivity?.javaClass?.simpleName
                        screenName?.let { name ->
                            logService?.logger?.log("Request response code$code | screenName: $screenName| endpoint: ${response.request.url}")
                            // Stores the status code as a string together with the full request
                            // URL.
                            val error = ScreenHttpError(code.toString(), response.request.url.toString())
                            val screenId = screenInfoDataSource.get(name).id
                            screenHttpErrorsDataSource.put(screenId, error)
                        }
                    }
                    // The response is returned unchanged whether or not an error was recorded, so
                    // callers still see the original status.
                    return response
                }
            })
        }

        fun logService(logService: LogService) = apply { this.logService = logService }

        fun networkContext(networkContext: CoroutineContext) = apply { this.networkContext = networkContext }

        fun okHttpClientBuilder(okHttpClientBuilder: OkHttpClient.Builder) = apply { this.okHttpClientBuilder = okHttpClientBuilder }

        fun videoProxyBaseUrl(videoProxyBaseUrl: String) = apply { this.videoProxyBaseUrl = videoProxyBaseUrl }
    }
}
