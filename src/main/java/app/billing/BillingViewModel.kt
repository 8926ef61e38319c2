package app.billing

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.billing2.PurchaseManager
import app.lifecycle.LiveDataTransforms
import app.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class BillingViewModel : ViewModel() {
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

        // Premium info, purchases and errors pass through LiveDataMapper markers 0, 1 and 2.
        // Status and purchase events are the manager's own LiveData, unmapped, so values set on
        // billingEvents reach its other observers.
        val dataSource = PurchaseManager.getInstance()
        premiumInfo = LiveDataTransforms.map(dataSource.premiumInfoLiveData, LiveDataMapper(0))
        billingStatus = dataSource.augmentedSkuDetails
        purchases = LiveDataTransforms.map(dataSource.purchaseLiveData, LiveDataMapper(1))
        billingErrors = LiveDataTransforms.map(dataSource.errorStartBilling, LiveDataMapper(2))
        billingEvents = dataSource.purchasing

        // Collection stops when viewModelScope is cancelled as the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.Default) {
            premiumInfo.asFlow().collect(StateCollector(this@BillingViewModel, 0))
        }
    }
}
