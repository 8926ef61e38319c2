package app.billing2

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.preference.Preference
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.devanna.utils.FinestWebViewActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.ui.settingscreen.preferences.offlineimages.OfflineImagesPreference
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.util.AppExecutors
import app.util.Logger

/**
 * id-based dispatcher: one callback object whose behaviour is chosen by [id].
 */
class CallbackAdapter2(val target: Any?, val id: Int = 0) : ActivityResultCallback<Any?>,
    SwipeRefreshLayout.OnRefreshListener, Preference.OnPreferenceClickListener, SkuDetailsResponseListener {

    /**
     * Product-details callback, registered with id 0 by PurchaseManager.onBillingSetupFinished, so
     * target must be a PurchaseManager or the cast throws. With code 0 and a non-empty list, each
     * SkuDetails gets its own BillingTask on the shared executor. A null or empty list is dropped
     * without a log, and any other code is only logged.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, list: List<SkuDetails>?) {
        val manager = target as PurchaseManager
        if (billingResult.responseCode == 0) {
            if (list != null && !list.isEmpty()) {
                for (details in list) {
                    AppExecutors.executor().execute(BillingTask(manager, details, 1))
                }
            }
        } else {
            Logger.logBillingError { "Query product details failed:$billingResult" }
        }
    }

    /**
     * Each id pairs a fixed result type with a fixed target type. A mismatched pairing throws
     * ClassCastException at the first cast.
     */
    override fun onActivityResult(result: Any?) {
        when (id) {
            4 -> {
                val activityResult = result as ActivityResult
                // -1 is Activity.RESULT_OK. Cancelled results and results without data are
                // ignored.
                if (activityResult.resultCode == -1 && activityResult.data != null) {
                    val data = activityResult.data
                    // All recognition candidates are joined, so ["heart", "hart"] becomes "heart,
                    // hart". A missing extra yields "", which the length check then skips.
                    val text = data?.getStringArrayListExtra("android.speech.extra.RESULTS")
                        ?.filterNotNull()?.joinToString(", ") ?: ""
                    if (text.length > 0) {
                        val activity = target as ItemsListActivity
                        // The search item is expanded before the query is set, so the text lands
                        // in a visible search view. restartLoader on id 0 then drops the previous
                        // loader's data and reloads with the new args.
                        activity.searchMenuItem?.expandActionView()
                        activity.searchView?.setQuery(text, false)
                        val bundle = activity.searchHelper.toLoaderArgs(text)
                        activity.supportLoaderManager.restartLoader(0, bundle, activity)
                    }
                }
                return
            }

            6 -> {
                (target as Function1<Any?, Any?>).invoke(result)
                return
            }
        }
    }

    /**
     * A click clears the persisted flag and opens the purchase screen. Returning false tells the
     * preference framework the click was not handled.
     */
    override fun onPreferenceClick(it: Preference): Boolean {
        val offlineImagesPreference = target as OfflineImagesPreference
        offlineImagesPreference.persistBoolean(false)
        val context = offlineImagesPreference.context
        PremiumBayActivity.Companion.start(R.string.BuyEventStartFromSettings, context)
        return false
    }

    override fun onRefresh() {
        // webView!! throws if the view has not been set yet.
        val view = (target as FinestWebViewActivity).webView!!
        view.reload()
    }
}
