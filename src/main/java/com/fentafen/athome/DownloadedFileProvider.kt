/*
 * Serves files from the app's files directory, read-only, through a ContentProvider, with the last
 * segment of the content URI naming the file. The MIME type comes from the file extension. Query
 * and insert return null, and delete and update return 0.
 */
package com.fentafen.athome

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException

/**
 * Serves the downloads the app opens as content://<package>/<file name> (WebviewFragment's
 * openPdfFile and onDownloadFinished, PdfViewerFragment): read-only, from the app's files
 * directory, to the viewer the intent's read grant names.
 */
class DownloadedFileProvider : ContentProvider() {

    override fun onCreate() = true

    private fun fileOf(uri: Uri): File {
        val name = uri.lastPathSegment ?: throw FileNotFoundException(uri.toString())
        // File(name).name keeps only the last name part of the decoded segment, e.g. "a/b.pdf"
        // becomes "b.pdf" under filesDir. A URI with no path segment fails as not found.
        return File(context!!.filesDir, File(name).name)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = fileOf(uri)
        // The requested mode is ignored: an existing file always opens read-only, and a missing
        // one raises FileNotFoundException to the caller.
        if (!file.exists()) throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * The extension is lowercased first, so "REPORT.PDF" maps as "pdf" to application/pdf. An
     * unknown or missing extension gives null.
     */
    override fun getType(uri: Uri): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileOf(uri).extension.lowercase())

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
