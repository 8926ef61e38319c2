/*
 * Ties a banner to an Android lifecycle owner, using the same four Ref boxes that AdsManager's
 * pause and resume handlers take. Pause and resume record the lifecycle half of the pause state
 * before calling the handler, and destroy releases the banner.
 */
package com.sylerel.medical.app.ads

import app.reward.AdsBanner
import app.util.Logger

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred

class BannerLifecycleObserver(private val isLifecyclePaused: Ref.BooleanRef, private val isForcedPaused: Ref.BooleanRef, private val banner: Ref.ObjectRef<AdsBanner?>, private val pauseFlag: Ref.ObjectRef<CompletableDeferred<Unit>>) : DefaultLifecycleObserver {

        public override fun onDestroy(owner: LifecycleOwner) {
            val logLevel = Logger.logLevel
            Logger.isLoggable(3)
            banner.element?.destroy()
            // Clearing the box after destroy leaves anything else holding this box with no banner
            // to touch.
            banner.element = null
        }

        public override fun onPause(owner: LifecycleOwner) {
            val logLevel2 = Logger.logLevel
            Logger.isLoggable(3)
            isLifecyclePaused.element = true
            AdsManager.handlePause(isLifecyclePaused, isForcedPaused, banner, pauseFlag)
        }

        public override fun onResume(owner: LifecycleOwner) {
            val logLevel2 = Logger.logLevel
            Logger.isLoggable(3)
            isLifecyclePaused.element = false
            AdsManager.handleResume(isLifecyclePaused, isForcedPaused, banner, pauseFlag)
        }
}
