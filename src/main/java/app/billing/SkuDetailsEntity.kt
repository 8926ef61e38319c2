package app.billing

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A product's details as stored in AugmentedSkuDetails. */
@Entity(tableName = "AugmentedSkuDetails")
class SkuDetailsEntity(
    @PrimaryKey @JvmField val sku: String,
    @JvmField val canPurchase: Boolean,
    @JvmField val type: String?,
    @JvmField val price: String?,
    @JvmField val title: String?,
    @JvmField val description: String?,
    @JvmField val originalJson: String?,
)
