/*
 * Toggles an item's favorite state through a content provider and mirrors the change in the
 * in-memory FavoritesStore.ids collection.
 */
package com.sylerel.medical.app.data.models

import android.content.ContentUris
import android.content.Context
import app.dispatch.FavoritesStore
import app.favorites.FavoriteUris

object Favorite {

    fun toggle(id: Int, context: Context) = toggleFavorite(id, context)

    @JvmStatic
    fun toggleFavorite(id: Int, context: Context): Boolean  {
        val isAdded = false
        val contentResolver = context.contentResolver
        val uri = ContentUris.withAppendedId(FavoriteUris.CONTENT_URI, id.toLong())
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val isFavorite = cursor.getInt(0) > 0
                if (isFavorite) {
                    // Удаление из избранного
                    contentResolver.delete(uri, null, null)
                    FavoritesStore.ids.remove(id)
                } else {
                    // Добавление в избранное
                    contentResolver.insert(uri, null)
                    FavoritesStore.ids.add(id)
                    return true
                }
            }
        }
        return isAdded
    }
}
