/*
 * Exposes two methods to page script through JavascriptInterface: closing the premium screen and
 * starting a purchase. closePage always logs premium_bay(0) but finishes only an
 * AppCompatActivity. upgrade needs an AppCompatActivity too; without one it shows an error toast
 * and logs nothing.
 */
package app.premium

import android.content.Context
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatActivity
import app.billing2.PremiumPurchaseAction
import app.billing2.PurchaseManager
import app.util.AppExecutors
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.analytics.TrackerUtils

class PremiumJsBridge(
    private val context: Context,
    private val placeFrom: String,
    private val saleid: String
) {
    @JavascriptInterface
    public fun closePage() {
        TrackerUtils.premium_bay(0)
        ((context as? AppCompatActivity))?.finish()
    }

    @JavascriptInterface
    public fun upgrade() {
        val activity = context as? AppCompatActivity
        activity?.let { it ->
            AppExecutors.executor().execute(
                PremiumPurchaseAction(
                    PurchaseManager.getInstance(),
                    saleid, it, placeFrom
                )
            )
            TrackerUtils.premium_bay(1)
        }
        activity
            ?: MyApplication.getHelper().showToast("Unknown error. Please restart app.")
    }
}
