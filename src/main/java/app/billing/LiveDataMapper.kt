package app.billing

import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher

internal class LiveDataMapper(private val marker: Int) : Function1<Any?, Any?> {
    /**
     * The marker picks the conversion. Null becomes a default PremiumInfoEntity for 0 and an empty
     * string for 2. A null list for 1 throws, and 3 or higher yields null when the element is not
     * that dispatcher type.
     */
    override fun invoke(x: Any?): Any? = when (marker) {
        0 -> (x as PremiumInfoEntity?) ?: PremiumInfoEntity(!PreferencesHelper.needAdsShow)
        1 -> (x as List<PurchaseRecordEntity>?)!!.map { it.toPurchase() }
        2 -> x as String? ?: ""
        3 -> (x as CoroutineContext.Element) as? CoroutineDispatcher
        else -> (x as CoroutineContext.Element) as? ExecutorCoroutineDispatcher
    }
}
