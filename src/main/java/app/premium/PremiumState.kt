package app.premium

import app.billing.HistoryEntity
import app.billing.PurchaseEntity
import com.android.billingclient.api.Purchase

/** Everything the premium screen shows: purchases, premium flag, billing error and prices. */
data class PremiumState(
    val purchases: List<Purchase>?,
    val premiumInfo: HistoryEntity?,
    val error: String?,
    val skuDetails: List<PurchaseEntity>?,
)
