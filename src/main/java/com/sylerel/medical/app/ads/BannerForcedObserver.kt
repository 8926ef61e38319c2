/*
 * Handles forced pause and resume signals from AdsManager. Each callback first writes the
 * forced-pause flag, then passes it to AdsManager's pause or resume handler along with the
 * lifecycle flag, the banner box and the pause deferred. All four are Ref boxes, so the handler
 * reads their current values rather than copies.
 */
package com.sylerel.medical.app.ads

import app.reward.AdsBanner
import app.util.Logger

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred

class BannerForcedObserver(private val isForcedPaused: Ref.BooleanRef, private val isLifecyclePaused: Ref.BooleanRef, private val banner: Ref.ObjectRef<AdsBanner?>, private val pauseFlag: Ref.ObjectRef<CompletableDeferred<Unit>>) : AdsManager.ForcedLifecycleObserver {

        public override fun onPause() {
            val logLevel = Logger.logLevel
            Logger.isLoggable(3)
            isForcedPaused.element = true
            AdsManager.handlePause(isLifecyclePaused, isForcedPaused, banner, pauseFlag)
        }

        public override fun onResume() {
            val logLevel2 = Logger.logLevel
            Logger.isLoggable(3)
            isForcedPaused.element = false
            AdsManager.handleResume(isLifecyclePaused, isForcedPaused, banner, pauseFlag)
        }
}
