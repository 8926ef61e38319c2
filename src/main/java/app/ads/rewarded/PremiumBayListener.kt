/*
 * Handles the neutral button of the rewarded-ad offer dialog: a click reports the place id to
 * analytics, closes the dialog, then opens the premium purchase screen with the string id that
 * marks a start from the rewarded dialog.
 */
package app.ads.rewarded

import android.app.Activity
import android.content.DialogInterface
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class PremiumBayListener(
    private val place: AdsManager.Companion.Place,
    private val activity: Activity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, _which: Int) {
        TrackerUtils.rewarded_ads_dialog_premium_bay(place.id)
        dialog.dismiss()
        PremiumBayActivity.start(R.string.BuyEventStartFromRewarded, activity)
    }
}
