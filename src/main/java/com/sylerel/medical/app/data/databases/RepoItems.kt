/*
 * Reads links, titles and video lists from the content database, and adds or removes watch-later
 * rows. Each use looks up the shared RefContentDbHelper from the application holder. The suspend
 * reads switch to Dispatchers.IO themselves, while the getLinkInfo overloads run on the caller's
 * thread; the url overload passes its first row to the cursor overload. Watch-later writes report
 * through onSuccess and onError rather than returning or throwing, and both add paths end in
 * addWatchLater.
 */
package com.sylerel.medical.app.data.databases

import android.database.Cursor
import app.database.fts.FtsUpgradeCheckLambda
import app.database.fts.BaseUpgradeCheckLambda
import app.database.fts.RefContentDbHelper
import app.database.fts.RowIdQueryLambda
import app.detail.LinkInfo
import app.detail.LinkType
import app.mainscreen.DownloadFeatureCompleted
import app.mainscreen.DownloadFeatureFailed
import app.mainscreen.DownloadFeatureInProgress
import app.mainscreen.DownloadFeatureState
import app.database.fts.FtsDatabaseCopyFlow
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.Title
import com.sylerel.medical.app.data.models.VideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads and changes of the content database that are not routed through RefContentProvider.
 */
object RepoItems {
    /**
     * Read again on every access, so no helper is cached here; a holder of another type makes the
     * cast throw.
     */
    private val helper: RefContentDbHelper
        get() = MyApplication.instance.dbHelperHolder.get() as RefContentDbHelper

    suspend fun needInstallOrUpgradeBase(): Boolean = withContext(Dispatchers.IO, BaseUpgradeCheckLambda(helper))

    suspend fun needInstallOrUpgradeFts(): Boolean = withContext(Dispatchers.IO, FtsUpgradeCheckLambda(helper))

    /**
     * flowOn runs the copy flow and the mapping on the IO dispatcher, while the collector keeps
     * its own context.
     */
    fun installOrUpgradeFts(): Flow<DownloadFeatureState> =
        FtsDatabaseCopyFlow(helper).map {
            // The first matching branch wins, so a non-empty error gives DownloadFeatureFailed
            // even when isCompleted is also true.
            when {
                it.error.isNotEmpty() -> DownloadFeatureFailed
                it.isCompleted -> DownloadFeatureCompleted
                else -> DownloadFeatureInProgress
            }
        }.flowOn(Dispatchers.IO)

    /** Columns: id, LinkUrl, Type, Abstract, MainImage, ExternalUrl. */
    fun getLinkInfo(cursor: Cursor): LinkInfo {
        // first throws NoSuchElementException when no LinkType has this id, and the cursor must
        // already sit on a row.
        val typeId = cursor.getInt(2)
        return LinkInfo(
            cursor.getInt(0),
            cursor.getString(1),
            LinkType.entries.first { it.id == typeId },
            cursor.getString(3),
            cursor.getString(4),
            cursor.getString(5)
        )
    }

    /**
     * Runs on the calling thread; use closes the cursor on every path, and no row gives null.
     */
    fun getLinkInfo(url: String): LinkInfo? =
        helper.queryLinkInfoByUrl(url).use { if (it.moveToFirst()) getLinkInfo(it) else null }

    /** An entity missing from the dictionary gives a Title with id -1. */
    suspend fun getTitleByEntityId(entityId: Int): Title {
        val cursor = withContext(Dispatchers.IO, RowIdQueryLambda(entityId, helper))
        return cursor.use {
            if (it.moveToFirst()) {
                // Cursor columns feed Title in the order 0, 1, 4, 2, 3, and entityId passes
                // through unchanged.
                Title(it.getInt(0), it.getString(1), null, it.getInt(4), it.getString(2), it.getInt(3), entityId)
            } else {
                Title(-1, "", null, 0, null, null, entityId)
            }
        }
    }

    /** The video links of a term, from videoLinks(itemId, linkId) joined with linksInfo. */
    suspend fun getListVideoLinks(itemId: Int): List<VideoInfo> = withContext(Dispatchers.IO) {
        val sql = "SELECT l.LinkUrl, l.Abstract, l.MainImage, l.ExternalUrl FROM linksInfo l " +
            "INNER JOIN videoLinks v ON v.linkId=l._id WHERE v.itemId=? ORDER BY l._id"
        helper.baseDatabase!!.rawQuery(sql, arrayOf(itemId.toString())).use { cursor ->
            val videos = ArrayList<VideoInfo>()
            while (cursor.moveToNext()) {
                // Rows for which fromCursor gives null are skipped, so the list can be shorter
                // than the join, or empty.
                VideoInfo.fromCursor(cursor)?.let { videos.add(it) }
            }
            videos
        }
    }

    /** Adds the link with this LinkUrl to the watch-later list. */
    suspend fun toggleWatchLater(url: String, onSuccess: () -> Any?, onError: (Throwable) -> Unit) = withContext(Dispatchers.IO) {
        // Both callbacks run inside withContext, so they run on the IO dispatcher rather than on
        // the caller's thread.
        try {
            val id = helper.baseDatabase!!.rawQuery("SELECT _id FROM linksInfo WHERE LinkUrl=?", arrayOf(url))
                .use { if (it.moveToFirst()) it.getInt(0) else null }
                ?: throw IllegalArgumentException(url)
            addWatchLater(id)
            onSuccess()
        } catch (e: Exception) {
            onError(e)
        }
    }

    /** Adds the link with this id to the watch-later list. */
    suspend fun toggleWatchLater(id: Int, onSuccess: () -> Any?, onError: (Throwable) -> Unit) = withContext(Dispatchers.IO) {
        try {
            addWatchLater(id)
            onSuccess()
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Deletes the link from the watch-later list off the main thread, then reports on the main thread.
     */
    fun removeWatchLater(id: Int, onSuccess: () -> Any?, onError: (Throwable) -> Unit) {
        // Launched in the application scope, so the delete outlives the caller and this function
        // returns at once.
        MyApplication.instance.scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    helper.openBaseDatabase()
                    helper.baseDatabase!!.execSQL("DELETE FROM watchLater WHERE Id=?", arrayOf<Any>(id))
                }
                // Reached only when both opening and deleting finished without throwing; any
                // failure goes to onError instead.
                onSuccess()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    /**
     * Both callers already run this on Dispatchers.IO. OR IGNORE turns a constraint conflict on
     * watchLater into a no-op instead of an exception.
     */
    private fun addWatchLater(id: Int) {
        helper.baseDatabase!!.execSQL("INSERT OR IGNORE INTO watchLater (Id) VALUES (?)", arrayOf<Any>(id))
    }
}
