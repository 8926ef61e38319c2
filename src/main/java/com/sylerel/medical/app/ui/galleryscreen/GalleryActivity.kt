/*
 * Hosts the gallery screen. When StaticData is loaded, it starts two coroutines on the lifecycle
 * scope: one loads the gallery and one refreshes it. Destroy, pause and resume are forwarded to
 * the shared ads manager.
 */
package com.sylerel.medical.app.ui.galleryscreen

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.data.models.StaticData
import gallery.BaseActivity
import gallery.CancellableLoadCoroutine
import gallery.GalleryRefreshCoroutine
import gallery.LoadGalleryCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.util.Logger

class GalleryActivity : BaseActivity() {
    companion object {
        const val RESULT_NONE = 0

        /**
         * Cancels whatever loadJob holds, then stores a new CancellableLoadCoroutine running
         * block. At most one job started here stays referenced, and lifecycleScope ends it with
         * the activity.
         */
        fun restartJob(
            activity: GalleryActivity,
            block: () -> Unit
        ) {
            activity.loadJob?.cancel()
            activity.loadJob =
                activity.lifecycleScope.launch(block = CancellableLoadCoroutine(activity, block))
        }
    }

    var loadJob: Job? = null
    var secondaryJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (StaticData.isLoaded) {
            lifecycleScope.launch(block = LoadGalleryCoroutine(this))
            lifecycleScope.launch(block = GalleryRefreshCoroutine(this))
        }
    }

    override fun onDestroy() {
        Logger.isLoggable(3)
        super.onDestroy()

        AdsManager.adsManagerInstance.destroy(this)
    }

    override fun onPause() {
        Logger.isLoggable(3)
        AdsManager.adsManagerInstance.pause(this)
        super.onPause()
    }

    override fun onResume() {
        Logger.isLoggable(3)
        super.onResume()
        AdsManager.adsManagerInstance.resume(this)
    }
}
