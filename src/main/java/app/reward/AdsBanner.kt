/*
 * Lifecycle hooks for a placed banner, plus a suspending show that returns a Boolean.
 */
package app.reward

import android.app.Activity

/** A banner placed in its container by a network. */
interface AdsBanner {
    fun destroy()

    fun pause()

    fun resume()

    suspend fun show(activity: Activity): Boolean
}
