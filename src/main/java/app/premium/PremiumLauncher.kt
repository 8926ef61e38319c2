/*
 * Builds and starts the premium purchase screen intent, carrying the origin label and the sale id
 * as extras named from_id and saleid.
 */
package app.premium

import android.content.Context
import android.content.Intent
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity

class PremiumLauncher {

    companion object {
        @Synchronized
        fun launchWithMessage(messageId: Int, context: Context) {
            val placeFrom = context.resources.getString(messageId)

            val launchIntent =
                PremiumLauncher.createIntent(
                    context,
                    placeFrom,
                    "com.ads.disable"
                )
            context.startActivity(launchIntent)
        }

        fun createIntent(context: Context?, fromId: String?, saleId: String?): Intent {
            val intent = Intent(context, PremiumBayActivity::class.java)
            intent.putExtra("from_id", fromId)
            intent.putExtra("saleid", saleId)
            return intent
        }
    }
}
