/*
 * Serves the content database through the four URI patterns in the static uriMatcher, and looks up
 * the shared helper on every call. query chooses a helper call or a raw query by match code and
 * ignores projection, selection and sort order. insert and delete accept only the favorite pattern
 * and write 1 or 0 to is_favorites of that dictionary row. update and getType do nothing.
 */
package com.sylerel.medical.app.data.providers

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import app.database.fts.RefContentDbHelper
import com.sylerel.medical.app.application.MyApplication

/**
 * Terms by id or url, compressed content blocks by id, and the favourite mark of a term, from the
 * content database.
 */
class RefContentProvider : ContentProvider() {

    private val helper: RefContentDbHelper
        get() = MyApplication.instance.dbHelperHolder.get() as RefContentDbHelper

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return when (uriMatcher.match(uri)) {
            // parseId reads the last numeric segment, narrowed with toInt, so a detail/42 URI
            // queries id 42.
            DETAIL -> helper.queryById(ContentUris.parseId(uri).toInt())
            DETAIL_URL -> helper.queryByUrl(uri.lastPathSegment)
            // Gives null instead of a cursor while baseDatabase is null.
            BLOCK -> helper.baseDatabase?.rawQuery("SELECT Content FROM blocks WHERE _id=?", arrayOf(ContentUris.parseId(uri).toString()))
            FAVORITE -> helper.queryItemFields(ContentUris.parseId(uri).toInt(), arrayOf("is_favorites"))
            else -> null
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (uriMatcher.match(uri) != FAVORITE) return null
        setFavorite(uri, 1)
        // Returns the same URI whether or not a row changed; the given values are ignored.
        return uri
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        if (uriMatcher.match(uri) != FAVORITE) return 0
        return setFavorite(uri, 0)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    private fun setFavorite(uri: Uri, value: Int): Int {
        val values = ContentValues().apply { put("is_favorites", value) }
        // The result is the number of updated rows: 0 for an unknown id or while baseDatabase is
        // null.
        return helper.baseDatabase?.update("dictionary", values, "_id=?", arrayOf(ContentUris.parseId(uri).toString())) ?: 0
    }

    companion object {
        const val AUTHORITY = "com.sylerel.medical.refcontent"
        private const val DETAIL = 1
        private const val DETAIL_URL = 2
        private const val BLOCK = 3
        private const val FAVORITE = 4

        @JvmField
        val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY, "detail/#", DETAIL)
            addURI(AUTHORITY, "detail_url/*", DETAIL_URL)
            addURI(AUTHORITY, "block/#", BLOCK)
            addURI(AUTHORITY, "favorite/#", FAVORITE)
        }
    }
}
