/*
 * Resumes the waiting continuation once the ad is done, but only while it is still active. A
 * cancelled or already resumed continuation is left alone, because resuming it again would throw.
 */
package com.sylerel.medical.app.ads

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Resumes a waiting interstitial show once the ad is done. */
class InterstitialShowCallback(private val continuation: CancellableContinuation<Unit>) : () -> Unit {
    override fun invoke() {
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }
}
