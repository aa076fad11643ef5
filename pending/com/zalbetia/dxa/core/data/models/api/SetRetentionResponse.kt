package com.zalbetia.dxa.core.data.models.api

import dd.e_2

    /**
     * All four fields are required, since none is nullable or has a default.
     */
    data class SetRetentionResponse(
        @e_2(name = "data")
        val data: String,
        @e_2(name = "meta")
        val meta: Meta,
        @e_2(name = "success")
        val success: Boolean,
        @e_2(name = "message")
        val message: String

    )
