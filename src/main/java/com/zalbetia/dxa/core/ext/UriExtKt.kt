/*
 * Reads a content Uri fully into memory, giving an empty array when the resolver, stream or file
 * is unavailable.
 */
package com.zalbetia.dxa.core.ext

import android.content.Context
import android.net.Uri

import java.io.FileNotFoundException

internal fun Uri.toByteArray(context: Context): ByteArray {
    return try {
        context.contentResolver?.openInputStream(this)?.buffered()?.use {
            it.readBytes()
        } ?: byteArrayOf()
    } catch (e: FileNotFoundException) {
        byteArrayOf()
    }
}
