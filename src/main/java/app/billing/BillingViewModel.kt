/*
 * Pulls billing LiveData from the PurchaseManager singleton and exposes it to the UI. Premium
 * info, purchases and purchase messages pass through LiveDataMapper with markers 0, 1 and 2, while
 * sku details and the purchasing flag are cast and exposed as they are. Premium info is also
 * mirrored into a StateFlow, which reads null until the first emission arrives.
 */
package app.billing

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.billing2.PurchaseManager
import app.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class BillingViewModel : ViewModel() {
    private val stateFlow = MutableStateFlow<Any?>(null)
    val stateView: kotlinx.coroutines.flow.StateFlow<Any?> = stateFlow

    // LiveData exposed
    val premiumInfo: LiveData<Any?>
    val billingStatus: LiveData<Any?>
    val purchases: LiveData<Any?>
    val billingErrors: LiveData<Any?>
    val billingEvents: MutableLiveData<Any?>

    init {
        val logging = Logger.logLevel
        // evaluated only when debug logging is enabled
        if (Logger.isLoggable(3)) {
            val mainLooper = Looper.myLooper() == Looper.getMainLooper()
            mainLooper.toString()
        }

        val dataSource = PurchaseManager.getInstance()
        // Marker 0 replaces a null emission with a default entity built from the ads preference.
        premiumInfo = (dataSource.premiumInfo as LiveData<Any?>).map(LiveDataMapper(0))
        billingStatus = dataSource.augmentedSkuDetails as LiveData<Any?>
        // Marker 1 throws if the source emits a null list.
        purchases = (dataSource.purchases as LiveData<Any?>).map(LiveDataMapper(1))
        billingErrors = (dataSource.purchaseMessage as LiveData<Any?>).map(LiveDataMapper(2))
        billingEvents = dataSource.purchasing as MutableLiveData<Any?>

        viewModelScope.launch(Dispatchers.Default) {
            // Collection runs until viewModelScope is cancelled when the view model is cleared.
            premiumInfo.asFlow().collect { stateFlow.value = it }
        }
    }
}
