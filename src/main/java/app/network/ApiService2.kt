/*
 * Declares the account endpoints as Retrofit methods: Rx Observables for inbox, OCR, feedback and
 * status reads, and suspend functions for authorization and device registration. Several paths
 * (PeekToken, RefreshToken, BlockCareId, TransactionTask, DeviceInfo) are also declared in
 * APIInterface with other parameters or return shapes. Either client can therefore reach the same
 * server call.
 */
package app.network

import com.fentafen.athome.api.model.request.PerformOCRData
import com.fentafen.athome.api.model.request.SaveFeedBackData
import com.fentafen.athome.api.model.request.SetUserMesageReadData
import com.fentafen.athome.api.model.request.StoreDeviceInfoData
import com.fentafen.athome.api.model.response.AuthorizationResponse
import com.fentafen.athome.api.model.response.PerformOCRResponse
import com.fentafen.athome.api.model.response.UserMessage
import com.fentafen.athome.api.model.response.efilestatus.EFileStatus
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The tax backend's account API (on [ApiClient.getTaxClient]): inbox messages, peek tokens for
 * Quick Look, OCR upload, feedback, session check, e-file statuses and the login-token calls.
 */
interface ApiService2 {
    @GET("fentafen/api/v1/UserMessages")
    fun getUserMessages(): Observable<List<UserMessage>>

    @POST("fentafen/api/v1/UserMessages/Read")
    fun setUserMessageRead(@Body data: SetUserMesageReadData): Observable<ResponseBody>

    @POST("fentafen/api/v1/PeekToken")
    fun createPeekToken(): Observable<String>

    /**
     * The token is substituted into the path and URL-encoded, and the answer is read as one
     * string.
     */
    @GET("fentafen/api/v1/PeekToken/{token}")
    fun checkPeekToken(@Path("token") token: String): Observable<String>

    @POST("fentafen/api/v1/OCR")
    fun performOCR(@Body data: PerformOCRData): Observable<PerformOCRResponse>

    @POST("fentafen/api/v1/Feedback")
    fun saveFeedBack(@Body data: SaveFeedBackData): Observable<ResponseBody>

    @GET("fentafen/api/v1/Session")
    fun checkSession(): Observable<Void>

    /**
     * The caller supplies the whole address. fetchEfileStatus below takes the same kind of address
     * but returns a Response, so a failed status reaches the caller without throwing.
     */
    @GET
    fun getEFileStatuses(@Url url: String): Observable<EFileStatus>

    @GET
    suspend fun fetchEfileStatus(@Url url: String): Response<EFileStatus>

    /**
     * The token is sent as the token query parameter, with no body.
     */
    @POST("fentafen/api/v1/Authorize")
    suspend fun authorize(@Query("token") token: String): AuthorizationResponse

    @POST("fentafen/api/v1/PeekToken")
    suspend fun getPeekToken(): String

    /**
     * Sends authCode as a query parameter and reads the answer as one string.
     * APIInterface.createRefreshToken posts to the same path without it.
     */
    @POST("fentafen/api/v1/RefreshToken")
    suspend fun createRefreshToken(@Query("authCode") authCode: String): String

    @GET("fentafen/api/v1/BlockCareId")
    suspend fun getBlockCareId(): Response<ResponseBody>

    /**
     * Both values go as query parameters, the boolean as "true" or "false".
     * APIInterface.sendTransactionId posts to the same path without isAtomic.
     */
    @POST("fentafen/api/v1/TransactionTask")
    suspend fun sendTransactionTaskId(@Query("taskId") token: String, @Query("isAtomic") isAtomic: Boolean): Response<ResponseBody>

    @POST("fentafen/api/v1/DeviceInfo")
    suspend fun storeDeviceInfo(@Body data: StoreDeviceInfoData): Response<ResponseBody>
}
