/*
 * Type aliases that give the SDK shorter names for its API result types, the video request body
 * and the logging classes. Each alias is only another name for the same type, so values pass
 * between an alias and the type it names with no conversion.
 */
package com.zalbetia.dxa.common.typealiases

import com.zalbetia.dxa.common.internal.logic.Logger
import com.zalbetia.dxa.common.internal.logic.Result
import com.zalbetia.dxa.core.data.models.api.AppConfigResponse
import com.zalbetia.dxa.core.data.models.api.CreateVideoResponse
import com.zalbetia.dxa.core.data.models.api.SessionInfoResponse
import com.zalbetia.dxa.core.data.models.api.UploadSessionResponse
import com.zalbetia.dxa.core.data.models.api.VideoInfoDataBody
import com.zalbetia.dxa.core.log.LogService

typealias CreateVideoBody = VideoInfoDataBody
typealias CreateVideoDXAResponse = Result<CreateVideoResponse>
typealias AppConfigDXAResponse = Result<AppConfigResponse>
typealias SessionInfoDXAResponse = Result<SessionInfoResponse>
typealias SessionInfoUploadDXAResponse = Result<UploadSessionResponse>
typealias DXALogService = LogService
typealias DXALogger = Logger
