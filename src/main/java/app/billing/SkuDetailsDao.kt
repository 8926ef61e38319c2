/*
 * Writes product rows of AugmentedSkuDetails with raw SQL; LoadAsyncBlock calls updateSku with
 * false for each purchased product.
 */
package app.billing

import androidx.room.RoomDatabase
import com.android.billingclient.api.SkuDetails

/** DAO of AugmentedSkuDetails, in the shape room-compiler generates. */
class SkuDetailsDao(@JvmField val database: RoomDatabase) {
    /**
     * Changes only an existing row, so an unknown sku changes nothing.
     */
    fun updateSku(sku: String, canPurchase: Boolean) {
        database.assertNotSuspendingTransaction()
        database.openHelper.writableDatabase.execSQL(
            "UPDATE AugmentedSkuDetails SET canPurchase = ? WHERE sku = ?",
            arrayOf<Any>(if (canPurchase) 1 else 0, sku),
        )
    }

    /** A product already stored keeps its canPurchase flag; a new one can be bought. */
    fun insertSkuDetails(details: SkuDetails) {
        database.assertNotSuspendingTransaction()
        val db = database.openHelper.writableDatabase
        // The ignore-insert creates a row only for a new sku, so the UPDATE below always finds a
        // row to fill.
        db.execSQL(
            "INSERT OR IGNORE INTO AugmentedSkuDetails (sku, canPurchase) VALUES (?, 1)",
            arrayOf<Any>(details.sku),
        )
        // Overwrites the descriptive columns on every call, so they follow the latest details, and
        // leaves canPurchase out.
        db.execSQL(
            "UPDATE AugmentedSkuDetails SET type = ?, price = ?, title = ?, description = ?, originalJson = ? WHERE sku = ?",
            arrayOf<Any>(details.type, details.price, details.title, details.description, details.originalJson, details.sku),
        )
    }
}
