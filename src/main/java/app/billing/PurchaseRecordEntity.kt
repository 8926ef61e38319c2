/*
 * A Room entity that round-trips a Play Billing Purchase through its JSON and signature strings.
 */
package app.billing

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.android.billingclient.api.Purchase

/** A purchase as stored in purchase_table: its JSON and signature. */
@Entity(tableName = "purchase_table")
class PurchaseRecordEntity(
    @JvmField val originalJson: String,
    @JvmField val signature: String,
) {
    /**
     * 0 means not yet stored; the insertion adapter turns 0 into NULL, so SQLite assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    @JvmField
    var id: Int = 0

    constructor(purchase: Purchase) : this(purchase.originalJson, purchase.signature)

    /**
     * Rebuilds the Purchase from the two stored strings only; id plays no part.
     */
    fun toPurchase(): Purchase = Purchase(originalJson, signature)
}
