/*
 * Handles the dialog button that shows an ad. It logs the tap, gets the rewarded-ad helper and
 * shows the ad with a weak activity reference. The reward callback logs success and runs
 * onRewarded, and the dismiss callback is passed through unchanged. If no ad starts, onError
 * receives a localized message, and the dialog is dismissed either way.
 */
package app.ads.rewarded

import android.app.Activity
import android.content.DialogInterface
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.lang.ref.WeakReference

/**
 * Слушатель нажатия на кнопку "Показать рекламу" в диалоге.
 */
class RewardedAdClickListener(
    private val place: AdsManager.Companion.Place,
    private val activity: Activity,
    private val onAdDismissIfRewarded: () -> Unit,
    private val onError: (String) -> Unit,
    private val onRewarded: () -> Unit): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        TrackerUtils.rewarded_ads_dialog_show_ads(place.id)
        val adsHelper = AdsManager.adsManagerInstance.getRewardedAds()
        // When there is no helper, showing is null, which fails the check below just as false
        // does.
        val showing = adsHelper?.show(
            WeakReference(activity),
            { _ ->
                TrackerUtils.rewarded_ads_success(place.id)
                onRewarded()
            },
            onAdDismissIfRewarded
        )
        if (showing != true) {
            onError(MyApplication.helper.getString(R.string.not_showing_rewarded_ads))
        }
        // Runs on both the success and error paths.
        dialog.dismiss()
    }
}
