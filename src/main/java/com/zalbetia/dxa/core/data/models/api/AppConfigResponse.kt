/*
 * Moshi-parsed app configuration: video quality and CDN location, both non-null strings.
 */
package com.zalbetia.dxa.core.data.models.api

import com.squareup.moshi.Json

data class AppConfigResponse (
    @param:Json(name = "videoQuality") val videoQuality: String,
    @param:Json(name = "cdnLocation") val cdnLocation: String)
