/*
 * Builds and shows the rewarded-ad offer dialog for one place. The positive button passes the
 * place and the caller's callbacks to RewardedAdClickListener, the neutral button goes to
 * PremiumBayListener, and the custom title's close text runs ButtonClickListener with
 * onNegativeClose. A negative award button is added only for places that map to a feature number.
 * After the dialog is shown, RewardedDialogShowListener styles the buttons and replaces that
 * button's click handling. Showing also logs the place and may refill rewarded ads in the
 * background.
 */
package app.ads.rewarded

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.application.MyApplication
import app.mainscreen.DismissDialogListener
import app.premium.ButtonClickListener
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Показ диалога с предложением просмотреть рекламу и получить бонус. (Rewarded Ads)
 */
object RewardedAdDialog {

    @JvmStatic
    fun showRewardedDialog(
        activity: Activity,
        placeRewarded: AdsManager.Companion.Place,
        message: Int,
        title: Int,
        onError: (String) -> Unit,
        onNegativeClose: () -> Unit,
        onRewarded: () -> Unit,
        onAdDismissIfRewarded: () -> Unit,
        onDialogDismiss: () -> Unit,
    ) {

        // The remote config supplies the localized strings and the cancel colour, and it is also
        // handed to the show listener for the button colours.
        val config = MyApplication.instance().config()

        val s = config.remoteStrings

        val builder = AlertDialog.Builder(activity)
            .setMessage(s.getLocalizedString(message))
        // Inflated with no parent because it is attached later as the dialog's custom title rather
        // than placed into a view tree.
        val titleLayout: View =
            View.inflate(activity, R.layout.layout_alert_dialog_title, null)
        builder
            .setPositiveButton(
                s.getLocalizedString(R.string.scanner_active_rewarded_ads_ok),
                RewardedAdClickListener(
                    placeRewarded,
                    activity,
                    onAdDismissIfRewarded,
                    onError,
                    onRewarded
                )
            )
        // Функция, которую можно открыть за накопленную награду; null — кнопка награды скрыта
        val feature: Int? = when (placeRewarded) {
            AdsManager.Companion.Place.History -> 1
            AdsManager.Companion.Place.PdfExport -> 3
            AdsManager.Companion.Place.ExportImport -> 2
            AdsManager.Companion.Place.FulltextSearch -> 10
            else -> null
        }
        // The label carries the feature's price. For example, the History place maps to feature 1,
        // so the text is formatted with getPriceForFeature(1).
        feature?.let {
            builder.setNegativeButton(
                activity.getString(
                    R.string.award_for_entry_reward_button_title,
                    PreferencesHelper.getPriceForFeature(it).toString()
                ),
                DismissDialogListener(5)
            )
        }
        // Because setCancelable is false, back press and outside touches do not close the dialog.
        // The user leaves through one of the buttons or the title's close text.
        builder
            .setNeutralButton(
                s.getLocalizedString(R.string.scanner_active_rewarded_ads_bay_premium),
                PremiumBayListener(placeRewarded, activity)
            )
            .setCancelable(false)
            .create()
            .also { dialog ->
                titleLayout.findViewById<TextView?>(R.id.tv_close)?.also {
                    it.text = s.getLocalizedString(R.string.scanner_active_rewarded_ads_cancel)
                    it.setTextColor(config.cancelColor)
                    it.setOnClickListener(
                        ButtonClickListener(
                            placeRewarded,
                            2,
                            dialog,
                            onNegativeClose
                        )
                    )
                }

                // The title is set from the resource id directly, unlike the other texts, which go
                // through the remote strings.
                titleLayout.findViewById<TextView?>(R.id.tv_title)
                    ?.setText(title)

                dialog.setCustomTitle(titleLayout)

                dialog.setOnShowListener(
                    RewardedDialogShowListener(
                        dialog, config, feature, placeRewarded, onRewarded,
                        onAdDismissIfRewarded, activity
                    )
                )

                // This runs on every dismissal, whichever button or listener caused it.
                dialog.setOnDismissListener(
                    DialogInterface.OnDismissListener { onDialogDismiss() }
                )
                TrackerUtils.rewarded_ads_dialog_show(placeRewarded.id)
                // Ads preload on the application scope, so loading is not tied to this activity:
                // when no rewarded ad is loaded, the rewarded list is built again.
                MyApplication.instance.scope.launch(Dispatchers.IO) {
                    val ads = AdsManager.adsManagerInstance
                    // The refill runs only when the manager is initialized and holds no rewarded
                    // ad, so an already loaded ad is kept.
                    if (ads.isInit && ads.getRewardedAds() == null) {
                        ads.fillRewardedAds(MyApplication.appContext)
                    }
                }
                // The dialog is shown last, after every listener is attached, so the show listener
                // finds the buttons created.
                dialog.show()
            }

    }
}
