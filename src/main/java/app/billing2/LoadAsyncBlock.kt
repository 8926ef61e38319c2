/*
 * Grants premium for one verified purchase, reached through either of two callbacks. Both
 * callbacks hand the work to AppExecutors' executor, so the database writes run off the callback
 * thread. disburse saves the purchase in preferences, marks premium active and the purchased
 * products as not purchasable in one transaction, then posts true to manager.purchasing. Only the
 * acknowledgement path also tracks the purchase and posts a sticky event.
 */
package app.billing2

import app.billing.PremiumInfoEntity
import app.util.AppExecutors
import app.util.Logger
import callbacks.EventPurchaseAcknowledged
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import org.greenrobot.eventbus.EventBus

/**
 * Grants premium for a verified purchase: after the settings are loaded (already acknowledged)
 * or once Play has acknowledged it.
 */
class LoadAsyncBlock(private val manager: PurchaseManager, private val purchase: Purchase) :
    PreferencesHelper.LoadSettingsCallback, AcknowledgePurchaseResponseListener {

    override fun onSettingsLoaded() {
        AppExecutors.executor().execute { disburse(false) }
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        // On a failed acknowledgement nothing is granted, but purchasing still receives true, as
        // it does on success.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            AppExecutors.executor().execute { disburse(true) }
        } else {
            Logger.logBillingError { "acknowledgePurchase failed: ${billingResult.debugMessage}" }
            manager.purchasing.postValue(true)
        }
    }

    private fun disburse(acknowledgedNow: Boolean) {
        // Saved before the transaction, so the preference stays set even if the database work
        // throws.
        PreferencesHelper.savePurchase(purchase, PreferencesHelper.Purchase.DISABLE_ADS, true)
        val database = manager.database
        // One transaction, so observers of both tables see the change.
        database.runInTransaction {
            database.premiumInfoDao().insert(PremiumInfoEntity(true))
            purchase.products.forEach { database.skuDetailsDao().updateSku(it, false) }
        }
        manager.purchasing.postValue(true)
        // Tracking and the sticky event happen only after a fresh acknowledgement, not on the
        // settings-loaded path.
        if (acknowledgedNow) {
            TrackerUtils.custom_inapp_purcache_2()
            EventBus.getDefault().postSticky(EventPurchaseAcknowledged())
        }
    }
}
