package app.premium

import app.billing.PremiumInfoEntity
import app.billing.SkuDetailsEntity
import com.android.billingclient.api.Purchase

/** Everything the premium screen shows: purchases, premium flag, billing error and prices. */
data class PremiumState(
    val purchases: List<Purchase>?,
    val premiumInfo: PremiumInfoEntity?,
    val error: String?,
    val skuDetails: List<SkuDetailsEntity>?,
)
