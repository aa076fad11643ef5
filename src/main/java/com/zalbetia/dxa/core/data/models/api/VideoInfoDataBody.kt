/*
 * Groups the pieces of a multipart video info upload, each text value already wrapped as a
 * RequestBody.
 */
package com.zalbetia.dxa.core.data.models.api

import okhttp3.MultipartBody
import okhttp3.RequestBody

    data class VideoInfoDataBody(
        val sid: RequestBody,
        val lid: RequestBody,
        val accountId: RequestBody,
        val propertyId: RequestBody,
        val sdkVersion: RequestBody,
        val jspsf: RequestBody,
        val videoName: RequestBody,
        val imagesDuration: RequestBody,
        val images: List<MultipartBody.Part>
    )
