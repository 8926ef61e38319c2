/*
 * Styles the rewarded offer dialog's buttons once it is shown. When a feature number is given, it
 * turns the negative button into a reward redemption. A click is throttled, then a coroutine on
 * the activity's lifecycle scope asks PreferencesHelper.enableFeature to spend the award. On
 * success it tracks the award and runs onRewarded, then onAdDismiss; otherwise it shows an error
 * dialog with the shortfall and predicted days. The offer dialog is dismissed in both cases.
 */
package app.ads.rewarded

import android.app.Activity
import android.content.DialogInterface
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ads.AdsManager
import app.config.RemoteConfig
import app.util.Logger
import app.mainscreen.DismissDialogListener
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.launch

class RewardedDialogShowListener(
    private val dialog: AlertDialog,
    private val theme: RemoteConfig,
    private val feature: Int?,
    private val place: AdsManager.Companion.Place,
    private val onRewarded: () -> Unit,
    private val onAdDismiss: () -> Unit,
    private val activity: Activity
) : DialogInterface.OnShowListener {

    override fun onShow(_dialog: DialogInterface) {

        // The colours are applied here because AlertDialog buttons are only available from
        // getButton once the dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.okColor)
        val btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        if (feature != null) {
            btnNegative.visibility = View.VISIBLE
            // lastClickTime lives per onShow call. With clicks at 5000 and 5600 ms, the second is
            // ignored because 600 is less than 1000.
            var lastClickTime = 0L
            btnNegative.setOnClickListener {
                val now = SystemClock.elapsedRealtime()
                if (now - lastClickTime < 1000) return@setOnClickListener
                lastClickTime = now
                Logger.isLoggable(Log.DEBUG)
                (activity as LifecycleOwner).lifecycleScope.launch {
                    Logger.isLoggable(Log.DEBUG)
                    val enableFeature = PreferencesHelper.enableFeature(feature)
                    if (enableFeature) {
                        Logger.isLoggable(Log.DEBUG)
                        TrackerUtils.rewarded_ads_dialog_award(place.id)
                        onRewarded.invoke()
                        onAdDismiss.invoke()
                    } else {
                        Logger.isLoggable(Log.DEBUG)
                        Logger.isLoggable(Log.DEBUG)
                        val ctx = activity

                        AlertDialog.Builder(activity).apply {
                            setTitle(R.string.error)
                            val priceForFeature =
                                PreferencesHelper.getPriceForFeature(feature)
                            val award = PreferencesHelper.award

                            setMessage(
                                ctx.getString(
                                    R.string.award_for_entry_error_pay, (priceForFeature - award).toString(),
                                    PreferencesHelper.predictDaysToReward(feature).toString()
                                )
                            )
                            val dismissDialogListener = DismissDialogListener(6)
                            setNegativeButton(
                                R.string.fulltext_search_chip_by_fulltext_error_close_dialog,
                                dismissDialogListener
                            )
                        }.create().show()

                    }
                    // The offer closes after either branch. The error dialog is a separate
                    // AlertDialog and stays open.
                    dialog.dismiss()
                }
            }
        } else {
            // The button is hidden for places without a feature, so only the positive and neutral
            // choices remain.
            btnNegative.visibility = View.GONE
        }
        btnNegative.setTextColor(theme.okColor)
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(theme.bayPremiumColor)
    }
}
