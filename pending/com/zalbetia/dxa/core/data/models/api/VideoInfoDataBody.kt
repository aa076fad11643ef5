package com.zalbetia.dxa.core.data.models.api

import cj.c0_2
import cj.y_2

    /**
     * No field has a default, so callers must supply all nine values.
     */
    data class VideoInfoDataBody(
        val sid: c0_2,
        val lid: c0_2,
        val accountId: c0_2,
        val propertyId: c0_2,
        val sdkVersion: c0_2,
        val jspsf: c0_2,
        val videoName: c0_2,
        val imagesDuration: c0_2,
        val images: List<y_2.c_2>
    )
