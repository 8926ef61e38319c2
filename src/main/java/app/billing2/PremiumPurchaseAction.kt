/*
 * Finds the stored JSON of one product in the manager's cached details and rebuilds SkuDetails
 * from it. It then launches Play's billing flow on the main thread. Missing details, a missing or
 * unready client and a non-OK launch result each end up as text in purchaseMessage.
 */
package app.billing2

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.billing.SkuDetailsEntity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

/**
 * Starts Play's purchase flow for [saleId] from the stored product details. Without details or a
 * ready client, the reason goes to the purchase message instead.
 */
class PremiumPurchaseAction(
    private val manager: PurchaseManager,
    private val saleId: String,
    private val activity: AppCompatActivity,
    private val placeFrom: String,
) : Runnable {
    override fun run() {
        // Reads the LiveData's current value, which is null before the first load, and assumes the
        // list holds SkuDetailsEntity.
        val details = (manager.augmentedSkuDetails.value as List<SkuDetailsEntity>?)
            ?.firstOrNull { it.sku == saleId }?.originalJson
        val client = manager.billingClient
        if (details == null || client == null || !client.isReady) {
            manager.purchaseMessage.postValue("Billing is not available")
            return
        }
        // SkuDetails(json) throws JSONException on malformed JSON, and that happens before
        // anything is posted.
        val params = BillingFlowParams.newBuilder().setSkuDetails(SkuDetails(details)).build()
        // launchBillingFlow always runs on the main thread, whatever thread run() is called on.
        Handler(Looper.getMainLooper()).post {
            val result = client.launchBillingFlow(activity, params)
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                manager.purchaseMessage.postValue(result.debugMessage)
            }
        }
    }
}
