/*
 * Turns strings into OkHttp request bodies, either as UTF-8 bytes with a given media type or as
 * text/plain.
 */
package com.zalbetia.dxa.core.ext

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal fun String.toByteArrayRequestBody(
    contentType: MediaType?,
    offset: Int,
) = toByteArray(Charsets.UTF_8).let {
    it.toRequestBody(
        contentType,
        offset,
        it.size
    )
}

internal fun String.toTextPlainRequestBody() = this.toRequestBody(
    "text/plain".toMediaType()
)
