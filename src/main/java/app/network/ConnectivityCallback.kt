/*
 * Forwards system network events into the observer's connectedState: onAvailable sets true and
 * onLost sets false, whichever network changed.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import app.util.Logger
import kotlinx.coroutines.flow.update

class ConnectivityCallback(val observer: NetworkObserver) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        super.onAvailable(network)

        Logger.debug { "onAvailable" }

        observer.connectedState.update { true }
    }

    override fun onLost(network: Network) {
        super.onLost(network)

        Logger.debug { "onLost" }

        observer.connectedState.update { false }
    }
}
