/*
 * Helpers for image files: one wraps a file's bytes as an "images" multipart form part, the other
 * compresses a bitmap into the file as WebP.
 */
package com.zalbetia.dxa.core.ext

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import java.io.File
import java.io.FileOutputStream

internal fun File.toMultipartBodyPart(context: Context): MultipartBody.Part {
    val contentUri: Uri = Uri.fromFile(this)
    val requestBody = contentUri.toByteArray(context).toRequestBody("image/*".toMediaTypeOrNull())
    return MultipartBody.Part.createFormData("images", this.name, requestBody)
}

internal fun File.writeBitmap(bitmap: Bitmap, quality: Int) {
    FileOutputStream(this).use {
        // API 30 (R) and later use WEBP_LOSSY, and older versions use WEBP; quality runs from 0 to
        // 100.
        bitmap.compress(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP,
            quality,
            it
        )
    }
}
