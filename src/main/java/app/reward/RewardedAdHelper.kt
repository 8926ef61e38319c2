/*
 * Rewarded-ad contract: a callback show that returns a Boolean, and a suspending show that returns
 * a RewardOutcome.
 */
package app.reward

import android.app.Activity
import java.lang.ref.WeakReference

/** A network's rewarded ad. */
interface RewardedAdHelper {
    fun isLoaded(): Boolean

    fun show(weakActivity: WeakReference<out Activity>, onRewarded: (RewardItem) -> Unit, onAdDismissed: () -> Unit): Boolean

    suspend fun show(weakActivity: WeakReference<out Activity>): RewardOutcome
}
