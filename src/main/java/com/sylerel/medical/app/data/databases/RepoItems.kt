package com.sylerel.medical.app.data.databases

import android.database.Cursor
import app.database.fts.DatabaseUpgradeCheckLambda
import app.database.fts.FtsDatabaseCopyFlow
import app.database.fts.RefContentDbHelper
import app.detail.LinkInfo
import app.detail.LinkType
import app.mainscreen.DownloadFeatureCompleted
import app.mainscreen.DownloadFeatureFailed
import app.mainscreen.DownloadFeatureInProgress
import app.mainscreen.DownloadFeatureState
import com.sylerel.medical.app.application.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Content database operations of the screens, run on the shared RefContentDbHelper.
 */
object RepoItems {

    private fun helper(): RefContentDbHelper =
        MyApplication.instance.stateHolder.get() as RefContentDbHelper

    suspend fun needInstallOrUpgradeFts(): Boolean = withContext(Dispatchers.IO) {
        DatabaseUpgradeCheckLambda(helper()).invoke(this)
    }

    fun installOrUpgradeFts(): Flow<DownloadFeatureState> =
        FtsDatabaseCopyFlow(helper()).map {
            when {
                it.error.isNotEmpty() -> DownloadFeatureFailed
                it.isCompleted -> DownloadFeatureCompleted
                else -> DownloadFeatureInProgress
            }
        }.flowOn(Dispatchers.IO)

    /**
     * Deletes the link from the watch-later list off the main thread, then reports on the main thread.
     */
    fun removeWatchLater(id: Int, onSuccess: () -> Any?, onError: (Any?) -> Unit) {
        MyApplication.instance.scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val helper = helper()
                    helper.openBaseDatabase()
                    helper.baseDatabase!!.execSQL("delete from watchLater where Id = ?", arrayOf<Any>(id))
                }
                onSuccess()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    /**
     * The link of the cursor's current linksInfo row.
     */
    fun getLinkInfo(cursor: Cursor): LinkInfo {
        val type = cursor.getInt(cursor.getColumnIndexOrThrow("Type"))
        return LinkInfo(
            cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
            cursor.getString(cursor.getColumnIndexOrThrow("LinkUrl")),
            LinkType.entries.first { it.code == type },
            cursor.getString(cursor.getColumnIndexOrThrow("Abstract")) ?: "",
            cursor.getString(cursor.getColumnIndexOrThrow("MainImage")) ?: "",
            cursor.getString(cursor.getColumnIndexOrThrow("ExternalUrl")) ?: ""
        )
    }
}
