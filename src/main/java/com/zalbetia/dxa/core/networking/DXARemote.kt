/*
 * Offers the same remote operations as Api, but each returns the shared Result type instead of a
 * Retrofit Response. Callers therefore see either an expected value or an unexpected outcome with
 * a message, and never handle HTTP objects or thrown network errors themselves.
 */
package com.zalbetia.dxa.core.networking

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

internal interface DXARemote {
    /**
     * Callers may pass a null sampling flag together with the session info.
     */
    suspend fun uploadSession(
        sessionInfo: SessionInfoData, postSamplingFlag: Int?
    ): Result<UploadSessionResponse>

    suspend fun setRetention(session: Session): Result<SetRetentionResponse>
    suspend fun getSessionInformation(customer: Customer): Result<SessionInfoResponse>
    suspend fun createVideo(videoInfo: VideoInfoDataBody): Result<CreateVideoResponse>
    suspend fun getAppConfig(customer: Customer): Result<AppConfigResponse>
}
