/*
 * Declares the remote operations in terms of domain models (session info, sessions, customers and
 * video info) rather than raw ids and request bodies. Each call returns the Retrofit Response as
 * it is, so callers must check the HTTP status and read the body or error body themselves. A
 * thrown error is not turned into a failed response here.
 */
package com.zalbetia.dxa.core.networking

import com.zalbetia.dxa.common.internal.models.Customer
import com.zalbetia.dxa.common.internal.models.Session
import com.zalbetia.dxa.common.internal.models.SessionInfoData
import com.zalbetia.dxa.core.data.models.api.AppConfigResponse
import com.zalbetia.dxa.core.data.models.api.CreateVideoResponse
import com.zalbetia.dxa.core.data.models.api.SessionInfoResponse
import com.zalbetia.dxa.core.data.models.api.SetRetentionResponse
import com.zalbetia.dxa.core.data.models.api.UploadSessionResponse
import com.zalbetia.dxa.core.data.models.api.VideoInfoDataBody

import retrofit2.Response

internal interface Api {
    /**
     * Takes the sampling flag as an optional value that travels alongside the session info.
     */
    suspend fun uploadSession(
        sessionInfo: SessionInfoData, postSamplingFlag: Int?
    ): Response<UploadSessionResponse>

    suspend fun setRetention(session: Session): Response<SetRetentionResponse>

    suspend fun getSessionInformation(customer: Customer): Response<SessionInfoResponse>

    suspend fun createVideo(videoInfo: VideoInfoDataBody): Response<CreateVideoResponse>

    suspend fun getAppConfig(customer: Customer): Response<AppConfigResponse>
}
