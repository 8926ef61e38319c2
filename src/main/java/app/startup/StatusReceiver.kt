/*
 * Serves two broadcast roles chosen by kind: 0 forwards the intent to the splash activity, and any
 * other value refreshes the network observer. The target must be of the type matching kind, or the
 * cast in onReceive throws.
 */
package app.startup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.network.NetworkObserver

/**
 * Kind 0: the splash screen's receiver of the database install status. Kind 1: refreshes the
 * network observer on a connectivity broadcast.
 */
class StatusReceiver(private val target: Any, private val kind: Int = 0) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> (target as SplashBaseActivity).onInstallStatus(intent)
            else -> (target as NetworkObserver).refreshConnectivity()
        }
    }
}
