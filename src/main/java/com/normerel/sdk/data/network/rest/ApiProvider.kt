/*
 * Supplies lazily built networking objects from one ConnectionPolicy: a cached OkHttpClient, a
 * Retrofit LiveService and a SocketClient. getSupportService builds Retrofit on top of getClient,
 * so one HTTP client, with its key header, timeout and optional logging, serves every base URL,
 * while the service is rebuilt when a different base URL is requested.
 */
package com.normerel.sdk.data.network.rest

import com.normerel.sdk.NormeRel
import com.normerel.sdk.data.network.socket.SocketClientImpl
import com.normerel.sdk.domain.repository.SocketClient
import com.normerel.sdk.domain.usecase.session.model.ConnectionPolicy
import com.normerel.sdk.util.Logger
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

internal class ApiProvider(private val connectionPolicy: ConnectionPolicy) {
    private val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }
    private var okHttpClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null
    private var restService: LiveService? = null
    private var _socketClient: SocketClient? = null

    /**
     * The key check runs on each request, not at build time, so a blank organizationKey makes
     * calls fail with IllegalArgumentException instead of failing client creation.
     */
    private fun buildClient(): OkHttpClient =
        OkHttpClient
            .Builder()
            .addInterceptor { chain ->
                require(connectionPolicy.organizationKey.isNotBlank()) {
                    "Have you set an Organization Key?"
                }
                chain.proceed(
                    chain.request().newBuilder().addHeader("mobile-api-key", connectionPolicy.organizationKey).build()
                )
            }
            .apply {
                connectTimeout(connectionPolicy.httpTimeout, TimeUnit.MILLISECONDS)
            }.apply {
                // The log level is read once, when the client is built; because the client is
                // cached, later level changes do not toggle body logging. This interceptor is
                // added after the key interceptor, so logged requests include the mobile-api-key
                // header.
                if (Logger.logLevel == NormeRel.Configuration.LogLevel.VERBOSE) {
                    addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
                }
            }
            .build()

    @Suppress("OPT_IN_IS_NOT_ENABLED")
    @OptIn(ExperimentalSerializationApi::class)
    private fun createService(baseUrl: String): LiveService {
        retrofit = Retrofit.Builder().baseUrl(baseUrl).client(getClient())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build()

        return retrofit!!.create(LiveService::class.java)
    }

    private fun getClient(): OkHttpClient {
        if (okHttpClient == null) {
            // Locks on the class object, so every ApiProvider instance shares this one lock.
            synchronized(ApiProvider::class.java) {
                if (okHttpClient == null) {
                    okHttpClient = buildClient()
                }
            }
        }
        return okHttpClient!!
    }

    fun getSupportService(baseUrl: String = connectionPolicy.baseUrl): LiveService {
        // The service is reused only while Retrofit's stored base URL text equals the argument; a
        // different URL replaces both retrofit and restService, so the previous service is no
        // longer returned.
        if (restService == null || retrofit?.baseUrl().toString() != baseUrl) {
            synchronized(ApiProvider::class.java) {
                if (restService == null || retrofit?.baseUrl().toString() != baseUrl) {
                    restService = createService(baseUrl)
                }
            }
        }

        return restService!!
    }

    fun getSocketClient(): SocketClient {
        if (_socketClient == null)
            _socketClient = SocketClientImpl(connectionPolicy)

        return _socketClient ?: throw AssertionError("Set to null by another thread")
    }
}
