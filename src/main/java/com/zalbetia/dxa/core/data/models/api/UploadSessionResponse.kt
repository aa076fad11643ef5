/*
 * Moshi reads the upload session reply's status key into status.
 */
package com.zalbetia.dxa.core.data.models.api

import com.squareup.moshi.Json

    data class UploadSessionResponse(
        @Json(name = "status")
        val status: String
    )
