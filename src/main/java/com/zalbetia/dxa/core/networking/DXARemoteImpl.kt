/*
 * Carries out each remote operation through the network stack and turns the outcome into a Result.
 * HTTP responses are converted by getResult, and any thrown error becomes an Unexpected result
 * carrying its message, or "Error" when it has none. Cancellation is rethrown so that coroutine
 * cancellation still propagates. The connection type is read once, at construction, and gates only
 * the app config request.
 */
package com.zalbetia.dxa.core.networking

import android.content.Context

import com.zalbetia.dxa.common.enums.ConnectivityType
import com.zalbetia.dxa.common.internal.logic.Result
import com.zalbetia.dxa.common.internal.models.Customer
import com.zalbetia.dxa.common.internal.models.Session
import com.zalbetia.dxa.common.internal.models.SessionInfoData
import com.zalbetia.dxa.core.data.models.api.AppConfigResponse
import com.zalbetia.dxa.core.data.models.api.CreateVideoResponse
import com.zalbetia.dxa.core.data.models.api.SessionInfoResponse
import com.zalbetia.dxa.core.data.models.api.SetRetentionResponse
import com.zalbetia.dxa.core.data.models.api.UploadSessionResponse
import com.zalbetia.dxa.core.data.models.api.VideoInfoDataBody

import java.io.IOException
import java.util.concurrent.CancellationException

internal class DXARemoteImpl(
    context: Context,
    private val networkStack: NetworkStack
) : DXARemote {
    /**
     * Captured once, so a connection change after construction is not seen by getAppConfig.
     */
    private val connectivityType: ConnectivityType = NetworkStack.getConnectionType(context)

    override suspend fun uploadSession(
        sessionInfo: SessionInfoData, postSamplingFlag: Int?
    ): Result<UploadSessionResponse> = try {
        // A non-2xx response is not thrown; getResult turns it into Unexpected with the status
        // code and the error body text.
        networkStack.uploadSession(sessionInfo, postSamplingFlag).getResult()
    } catch (t: IOException) {
        Result.Unexpected(message = t.localizedMessage ?: "Error")
    } catch (t: CancellationException) {
        throw t
    } catch (t: Throwable) {
        // Any other failure ends here, including failures thrown while building the request or
        // reading the response.
        Result.Unexpected(message = t.localizedMessage ?: "Error")
    }

    override suspend fun setRetention(session: Session): Result<SetRetentionResponse> = try {
        networkStack.setRetention(session).getResult()
    } catch (t: IOException) {
        Result.Unexpected(message = t.localizedMessage ?: "Error")
    } catch (t: CancellationException) {
        throw t
    } catch (t: Throwable) {
        Result.Unexpected(message = t.localizedMessage ?: "Error")
    }

    override suspend fun getSessionInformation(customer: Customer): Result<SessionInfoResponse> =
        try {
            networkStack.getSessionInformation(customer).getResult()
        } catch (t: IOException) {
            Result.Unexpected(message = t.localizedMessage ?: "Error")
        } catch (t: CancellationException) {
            throw t
        } catch (t: Throwable) {
            Result.Unexpected(message = t.localizedMessage ?: "Error")
        }

    override suspend fun createVideo(videoInfo: VideoInfoDataBody): Result<CreateVideoResponse> =
        try {
            networkStack.createVideo(videoInfo).getResult()
        } catch (t: IOException) {
            Result.Unexpected(message = t.localizedMessage ?: "Error")
        } catch (t: CancellationException) {
            throw t
        } catch (t: Throwable) {
            Result.Unexpected(message = t.localizedMessage ?: "Error")
        }

    override suspend fun getAppConfig(customer: Customer): Result<AppConfigResponse> = try {
        // Any connection type other than WIFI returns Unexpected without making a request.
        if (connectivityType != ConnectivityType.WIFI) {
            Result.Unexpected(message = "The type of internet connection is not WIFI")
        } else {
            networkStack.getAppConfig(customer).getResult()
        }
    } catch (t: IOException) {
        Result.Unexpected(message = t.localizedMessage ?: "Error")
    } catch (t: CancellationException) {
        throw t
    } catch (t: Throwable) {
        Result.Unexpected(message = t.localizedMessage ?: "Error")
    }
}
