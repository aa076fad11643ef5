/*
 * Declares the tax backend's endpoints under fentafen/api as Retrofit methods. Suspend functions
 * serve one-shot calls made from coroutines, and Observable or Single streams serve Rx callers; a
 * stream sends its request when it is subscribed. Calls typed with a plain body fail with an HTTP
 * error on a non-2xx status. Calls wrapped in Response hand back the status code and leave the
 * check to the caller.
 */
package app.network

import app.analytics.ServiceResponse
import com.fentafen.athome.api.model.request.StoreDeviceInfoData
import com.fentafen.athome.api.model.response.DynamicNotification
import com.fentafen.athome.api.model.response.GetMobileConfigResponse
import com.fentafen.athome.api.model.response.news.NewsList
import com.fentafen.athome.api.model.response.news.TaxNews
import com.fentafen.athome.data.ProductInfoList
import com.fentafen.athome.model.entity.dynamicpod.DynamicPodList
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The tax backend's app API as the repositories use it (suspend calls and Rx streams), and the
 * news feeds on the web client ([ApiClient.getWebClient]).
 */
interface APIInterface {
    @GET("fentafen/api/v1/ServiceResponse")
    suspend fun getServiceResponse(): ServiceResponse

    /**
     * These three answer with a raw ResponseBody: the caller parses the text itself and must close
     * the body afterwards.
     */
    @GET("fentafen/api/customer/sfPreChatUserData")
    suspend fun getSfPreChatUserData(): ResponseBody

    @GET("fentafen/api/customer/showInterstitialPage")
    suspend fun getShowInterstitialPage(): ResponseBody

    @GET("fentafen/api/customer/tisWfasBundleStatus")
    suspend fun getTisWfasBundleStatus(): ResponseBody

    /**
     * The body is serialized by the client's converter. The Response wrapper returns the status
     * instead of throwing on a non-2xx answer.
     */
    @POST("fentafen/api/v1/DeviceInfo")
    suspend fun storeDeviceInfo(@Body data: StoreDeviceInfoData): Response<ResponseBody>

    @GET("fentafen/api/v1/BlockCareId")
    suspend fun getBlockCareId(): Response<ResponseBody>

    @POST("fentafen/api/v1/TransactionTask")
    suspend fun sendTransactionId(@Query("taskId") taskId: String): ServiceResponse

    /**
     * The refresh token goes as a query parameter, not in the body, and the answer is read as a
     * boolean.
     */
    @POST("fentafen/api/v1/AuthorizeToken")
    suspend fun authorizeToken(@Query("refreshToken") refreshToken: String): Boolean

    @POST("fentafen/api/v1/PeekToken")
    suspend fun createPeekToken(): String

    @POST("fentafen/api/v1/RefreshToken")
    suspend fun createRefreshToken(): String

    /**
     * {file} is filled from fileName and URL-encoded, so a slash in the name becomes %2F and adds
     * no path level.
     */
    @GET("fentafen/api/v1/DynamicPods/{file}")
    suspend fun getDynamicPods(@Path("file") fileName: String): DynamicPodList

    @GET("fentafen/api/v1/ProductInfo/{file}")
    suspend fun getProductInfoList(@Path("file") fileName: String): ProductInfoList

    /**
     * Wrapped in Response, so an error status doesn't throw, and body() is null when the status
     * isn't 2xx.
     */
    @GET("fentafen/api/news/tax")
    suspend fun getTaxNews(): Response<TaxNews>

    @GET("fentafen/api/news/list")
    suspend fun getNewsList(): Response<NewsList>

    /**
     * Each subscription sends a new request; the body is left untyped.
     */
    @GET("fentafen/api/v1/Session")
    fun getSessionStatus(): Observable<Any>

    @GET("fentafen/api/v1/MobileConfig")
    fun getMobileConfig(): Observable<GetMobileConfigResponse>

    @GET("fentafen/api/v1/DynamicNotification")
    fun getData(): Observable<DynamicNotification>?

    @GET
    fun getPreChatConsent(@Url url: String): Observable<Boolean>

    @GET("fentafen/api/v1/UserData")
    fun getUserData(): Observable<Response<ResponseBody>>

    @GET
    fun downloadDocument(@Url url: String): Single<ResponseBody>
}
