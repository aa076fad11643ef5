package com.zalbetia.dxa.core.data.models.api

import dd.e_2

    /**
     * Only status is declared; it is a non-nullable String without a default.
     */
    data class UploadSessionResponse(
        @e_2(name = "status")
        val status: String
    )
