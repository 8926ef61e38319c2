/*
 * Main list screen. On creation it may connect to the install referrer service, starts a coroutine
 * on the lifecycle scope and, on a fresh start, asks for notification permission.
 * showStartupDialogs chooses at most one startup prompt: the award dialog, the review flow, the
 * rate dialog or the premium purchase screen. It decides from counters and timestamps in
 * StaticData, PreferencesHelper and the remote config. Ads are paused, resumed and destroyed in
 * step with the activity lifecycle.
 */
package com.sylerel.medical.app.ui.mainscreen

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.award.dialog.AwardDescriptionDialog
import app.billing2.CallbackAdapter
import com.android.installreferrer.api.InstallReferrerClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.admob.AdMobMessageSupplier
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.util.ActionThunk
import app.util.Logger
import app.mainscreen.MainScreenActivity
import app.mainscreen.RepeatOnCreatedLambda
import app.mainscreen.ShowPrivacyPolicyLambda
import app.premium.PremiumShowStats
import app.rating.RateDialogFragment
import app.rating.RateHelper
import com.google.android.gms.tasks.OnCompleteListener
import app.dalridex.InstallReferrerListener
import java.util.Calendar

class ItemsListActivity : MainScreenActivity() {

    companion object {
        const val NO_RESULT = 0

        /**
         * Cancels the job in pendingJob before storing a new one that runs ShowPrivacyPolicyLambda
         * with block, so only the latest launch stays alive.
         */
        fun restartJob(activity: ItemsListActivity, block: () -> Unit) {
            activity.pendingJob?.cancel()
            activity.pendingJob =
                activity.lifecycleScope.launch { ShowPrivacyPolicyLambda(activity, block)() }
        }

        /**
         * The award dialog wins when its flag is set and ads aren't disabled. Otherwise dialogCase
         * is computed: 0 means no rating prompt, 1 the RateDialogFragment and 2 the review flow
         * through RateHelper. Only when no rating prompt returns early does control reach the
         * premium check.
         */
        suspend fun showStartupDialogs(activity: ItemsListActivity) {
            Logger.isLoggable(3)

            // Защита от вызовов во время переключения/уничтожения activity
            if (activity.isFinishing || activity.isDestroyed) return

            val fm = activity.supportFragmentManager
            val preferences = PreferencesHelper

            if (preferences.needShowFirstAwardDialog && !PreferencesHelper.isAdsDisabled(activity)) {
                // The flag is cleared before awaiting the dialog, so it is not shown again even if
                // the await never completes.
                preferences.needShowFirstAwardDialog = false
                AwardDescriptionDialog.showAndAwait(fm)
            } else {
                val dialogCase: Int
                // In new review mode, case 2 is chosen when the launch is counted and either no
                // rate timestamp is stored (0) or enough whole days have passed since it. The
                // timestamp is saved only in the second of these cases.
                if (MyApplication.helper.config().isNewInAppReview) {
                    if (StaticData.isLaunchCounted()) {
                        if (StaticData.getLastRateTimestamp() != 0L) {
                            val calendarLast = Calendar.getInstance()
                            calendarLast.timeInMillis = StaticData.getLastRateTimestamp()
                            val calendarCur = Calendar.getInstance()
                            // Integer division floors elapsed time to whole days. For example, 2.9
                            // days becomes 2, so with a configured difference of 3 nothing is
                            // shown.
                            if ((calendarCur.timeInMillis - calendarLast.timeInMillis) / DateUtils.DAY_IN_MILLIS <
                                MyApplication.helper.config().rateDialogAfterFirstDayDifference
                            ) {
                                dialogCase = 0
                            } else {
                                StaticData.saveRateTimestamp(activity)
                                dialogCase = 2
                            }
                        } else dialogCase = 2
                    } else dialogCase = 0
                } else {
                    // In legacy mode, rate mode 1 suppresses the dialog. Mode 0 counts days from
                    // the rate dialog time and also checks the rate count. Any other mode counts
                    // days from the last rate timestamp.
                    if (StaticData.isLaunchCounted() && StaticData.getRateMode() != 1) {
                        if (StaticData.getRateMode() == 0) {
                            val calendarLast = Calendar.getInstance()
                            calendarLast.timeInMillis = StaticData.getRateDialogTime()
                            val calendarCur = Calendar.getInstance()
                            val days = (calendarCur.timeInMillis - calendarLast.timeInMillis) / DateUtils.DAY_IN_MILLIS

                            val config = MyApplication.helper.config()
                            // Either condition blocks the dialog. With rateDialogFirstStartCount
                            // 5, a count of 5 blocks it however many days have passed, and a count
                            // of 6 still waits for the day difference.
                            if (StaticData.getRateCount() <= config.rateDialogFirstStartCount ||
                                days < config.rateDialogCurrentsDayDifference
                            ) {
                                dialogCase = 0
                            } else {
                                StaticData.saveRateTimestamp(activity)
                                dialogCase = 1
                            }
                        } else {
                            val calendarLast = Calendar.getInstance()
                            calendarLast.timeInMillis = StaticData.getLastRateTimestamp()

                            val calendarCur = Calendar.getInstance()
                            if ((calendarCur.timeInMillis - calendarLast.timeInMillis) / DateUtils.DAY_IN_MILLIS <
                                MyApplication.helper.config().rateDialogAfterFirstDayDifference
                            ) {
                                dialogCase = 0
                            } else {
                                StaticData.saveRateTimestamp(activity)
                                dialogCase = 1
                            }
                        }
                    } else dialogCase = 0
                }

                if (dialogCase == 2) {
                    // reviewInfo is read right after initInAppReviewInfo with no suspension
                    // between. If reviewInfo or reviewManager is null, nothing is shown, yet the
                    // method still returns and skips the premium check.
                    RateHelper.initInAppReviewInfo(activity)
                    // Launch the in-app review flow when the review info is ready
                    val reviewInfo = RateHelper.reviewInfo
                    if (reviewInfo != null) {
                        val reviewManager = RateHelper.reviewManager
                        if (reviewManager != null) {
                            try {
                                Logger.isLoggable(3)
                                // A throw here is logged locally and reported to Crashlytics as a
                                // message plus the exception. A failure while reporting is caught
                                // and logged too, so this block lets no exception escape.
                                reviewManager.launchReviewFlow(activity, reviewInfo)
                                    .addOnCompleteListener(rating.ReviewCompleteListener(0))
                            } catch (t: Throwable) {
                                Logger.logError("RateWorker", t) { "launchReviewFlow failed" }
                                val message = "RateWorker failed launchReviewFlow"
                                try {
                                    if (!TextUtils.isEmpty(message)) {
                                        FirebaseCrashlytics.getInstance().log(message)
                                    }
                                    FirebaseCrashlytics.getInstance().recordException(t)
                                } catch (e: Throwable) {
                                    Logger.logError("ExceptionUtils", e, ActionThunk(t, message, 0))
                                }
                            }
                        }
                    }
                    return
                } else if (
                    dialogCase == 1
                ) {
                    // A successful show returns at once. If showing throws, the error is logged
                    // and control falls through to the premium check.
                    try {
                        RateDialogFragment().show(fm, "dlgRate")
                        return
                    } catch (t: Throwable) {
                        Logger.error("DialogRouter", t, AdMobMessageSupplier(6))
                    }
                }

                // premiumDone is true when ads are disabled, which skips the premium screen
                // entirely.
                val premiumDone = run {
                    if (PreferencesHelper.isAdsDisabled(activity)) {
                        true
                    } else false
                }
                if (!premiumDone) { // else last: PremiumBayActivity
                    if (StaticData.isLaunchCounted()) {
                        val calendarCur = Calendar.getInstance()
                        val currentTimeMillis = calendarCur.timeInMillis
                        val premiumBayStartTime = PremiumShowStats.lastPremiumShowTime
                        val res = MyApplication.helper.config()
                        // Three gates must all pass, each counted in 86400000 ms days: time since
                        // the premium screen was last shown, time since the rate dialog time, and
                        // the show count. Example: last shown on day 10 with
                        // premiumBayDayDifference 2 gives day 12, so a launch on day 11 shows
                        // nothing.
                        val baySwitchTime =
                            premiumBayStartTime + res.premiumBayDayDifference * 86400000L
                        val firstClickedPremiumBay =
                            (StaticData.getRateDialogTime()
                                    + res.premiumBayDaysBeforePurchase * 86400000L)
                        val viewCount = PremiumShowStats.premiumShowCount
                        if (currentTimeMillis >= baySwitchTime
                            && currentTimeMillis >= firstClickedPremiumBay
                            && (viewCount >= res.premiumBayRewardedViewsBeforePurchase)
                        ) {
                            PremiumBayActivity.start(R.string.BuyEventStartFromMenu, activity)
                        }
                    }
                }

            }
        }
    }

    /**
     * The identity hash code prefix tells log lines from different instances apart.
     */
    val logTag: String = hashCode().toString() + "ItemsListActivity "

    var pendingJob: Job? = null
    var secondaryJob: Job? = null

    /**
     * Volatile, so a write on one thread is visible to reads on another; it starts as true.
     */
    @Volatile
    var isRunning: Boolean = true

    /**
     * Set only when StaticData is loaded and a referrer is needed. Reading it on any other path
     * throws UninitializedPropertyAccessException.
     */
    lateinit var referrerClient: InstallReferrerClient

    /**
     * Registered as a property initialiser, so it exists before the activity starts, as the
     * activity result API requires. The granted flag is passed to CallbackAdapter with code 1.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { CallbackAdapter(this, 1).onActivityResult(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.isLoggable(3)

        super.onCreate(savedInstanceState)

        if (StaticData.isLoaded) {
            if (StaticData.isReferrerNeeded()) {
                Logger.isLoggable(3)

                referrerClient = InstallReferrerClient.newBuilder(this).build()
                referrerClient.startConnection(InstallReferrerListener(this))
            }

            lifecycleScope.launch { RepeatOnCreatedLambda(this@ItemsListActivity).run() }
        }
        // Runs only on a first creation, not after a recreation with saved state. Below API 33
        // there is no runtime notification permission, so the callback gets true directly and both
        // paths share one handler.
        if (savedInstanceState == null) {
            if (Build.VERSION.SDK_INT >= 33) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                CallbackAdapter(this, 1).onActivityResult(true)
            }
        }
    }

    override fun onDestroy() {
        Logger.isLoggable(3)

        super.onDestroy()

        AdsManager.adsManagerInstance.destroy(this)
    }

    /**
     * Ads are paused before the activity's own pause and resumed after its resume, mirroring the
     * lifecycle order.
     */
    override fun onPause() {
        Logger.isLoggable(3)
        AdsManager.adsManagerInstance.pause(this)
        super.onPause()
    }

    override fun onResume() {
        Logger.isLoggable(3)

        super.onResume()

        AdsManager.adsManagerInstance.resume(this)
    }

    override fun onPostResume() {
        Logger.isLoggable(3)

        super.onPostResume()
    }

    override fun onStart() {
        Logger.isLoggable(3)
        super.onStart()
    }

    override fun onStop() {
        Logger.isLoggable(3)

        super.onStop()
    }

}
