/*
 * Exposes whether the device has internet as a StateFlow tied to a lifecycle. On start it reads
 * the state once and then listens for changes, and on stop it stops listening. On API 24 and up,
 * changes arrive through ConnectivityCallback. Below that, a StatusReceiver is registered for
 * CONNECTIVITY_ACTION broadcasts instead.
 */
package app.network

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.startup.StatusReceiver
import app.util.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class NetworkObserver(private val context: Context) : LifecycleObserver {
    /**
     * Mutable and public so ConnectivityCallback can write it; other readers get the same flow
     * through connectedStateView, which has no setter.
     */
    val connectedState = MutableStateFlow(false)
    val connectedStateView: StateFlow<Boolean> = connectedState

    val isConnected: Boolean get() = connectedState.value

    fun isOnline() = isConnected

    private val connectivityReceiver = StatusReceiver(this, 1)

    /**
     * Runs before networkCallback below is initialized, because initializers and init blocks run
     * in source order; refreshConnectivity never touches it, so the order holds.
     */
    init {
        refreshConnectivity()
    }

    private val networkCallback = ConnectivityCallback(this)

    @Suppress("DEPRECATION")
    fun refreshConnectivity() {
        Logger.debug { "refresh connectivity" }

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // A null capabilities or info result, as with no active network, gives false.
        connectedState.value =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            } else {
                val networkInfo = connectivityManager.activeNetworkInfo
                (networkInfo != null && networkInfo.isConnected)
            }

        Logger.debug { "connectivity: ${connectedState.value}" }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Logger.debug { "start listen network" }
        // A default network callback fires nothing when there is no network, so a loss while
        // stopped is read here.
        refreshConnectivity()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            manager.registerDefaultNetworkCallback(networkCallback)
        } else {
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(connectivityReceiver, filter)
        }
    }

    /**
     * Must follow onStart, because unregistering a callback or receiver that was never registered
     * throws IllegalArgumentException.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Logger.debug { "stop listen network" }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            manager.unregisterNetworkCallback(networkCallback)
        } else {
            context.unregisterReceiver(connectivityReceiver)
        }
    }
}
