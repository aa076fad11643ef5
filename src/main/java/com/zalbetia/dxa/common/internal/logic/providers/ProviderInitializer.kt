package com.zalbetia.dxa.common.internal.logic.providers

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Simple utility ContentProvider that takes a method to initialize the singleton as a dependency.
 *
 * On creation it hands the method returned by [initialize] to [ApplicationProvider.listen], so it
 * runs right away if `application` is already known, or later once it becomes available.
 */
internal abstract class ProviderInitializer : ContentProvider() {
    /**
     * Called once, when the provider is created. The returned block runs with the Application as
     * receiver, possibly later, on the thread that sets it.
     */
    abstract fun initialize(): Application.() -> Unit

    override fun onCreate(): Boolean {
        // initialize() itself runs right away, even before the Application is known. Only the
        // returned block waits.
        ApplicationProvider.listen(initialize())
        return true
    }

    override fun getType(uri: Uri): String {
        throw Exception("unimplemented")
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        throw Exception("unimplemented")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw Exception("unimplemented")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int {
        throw Exception("unimplemented")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        throw Exception("unimplemented")
    }
}
