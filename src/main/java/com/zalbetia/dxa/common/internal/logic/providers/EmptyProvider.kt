/*
 * Base for content providers that exist only for their startup onCreate hook. Every data operation
 * throws, so a subclass needs to implement only onCreate.
 */
package com.zalbetia.dxa.common.internal.logic.providers

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

internal abstract class EmptyProvider : ContentProvider() {
    override fun getType(uri: Uri): String {
        // Any client that resolves and calls this provider gets an exception instead of data.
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
