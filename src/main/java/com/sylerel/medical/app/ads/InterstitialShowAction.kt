package com.sylerel.medical.app.ads

import app.reward.InterstitialAds
import app.util.Logger

import android.app.Activity

import java.lang.ref.WeakReference

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

class InterstitialShowAction(val interstitialAds: InterstitialAds, val weakActivity: WeakReference<out Activity>) {

    suspend operator fun invoke() {
        Logger.isLoggable(3)
        // Suspends until the show callback resumes it; cancelling the caller runs cleanup on the
        // interstitial.
        suspendCancellableCoroutine<Unit> { cont ->
            cont.invokeOnCancellation { interstitialAds.cleanup() }
            // When the ad could not be shown, continue right away instead of waiting for the callback
            if (!interstitialAds.show(weakActivity, InterstitialShowCallback(cont))) {
                cont.resume(Unit)
            }
        }
    }
}
