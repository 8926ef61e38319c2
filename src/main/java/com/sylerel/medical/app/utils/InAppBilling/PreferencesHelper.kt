/*
 * Keeps the app's paid and reward state in one process-wide object and mirrors it to a single
 * SharedPreferences file. That state covers the ads-disabled purchase flag, a reward-point
 * balance, features unlocked with points, and usage counters for fullscreen ads, the scanner and
 * full-text search. loadSettings must run once before the getters reflect saved values. It reads
 * every key under one mutex, then credits the daily entry reward through startAward. Balance
 * changes go through changeAwardAmount, which serializes them with a second mutex and writes the
 * balance and any unlocked flag in one edit.
 */
package com.sylerel.medical.app.utils.InAppBilling

import app.util.Logger

import android.content.Context

import androidx.core.content.edit

import com.sylerel.medical.app.application.MyApplication

import java.util.Calendar

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object PreferencesHelper {
    private val TAG = "PreferencesHelper"

    enum class Purchase {
        DISABLE_ADS
    }

    private val SETTINGS =
        "com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.settings"
    private val KEY_COUNT_FROM_START = "scannerCountFromStart"
    const val KEY_DATE_LAST_START = "date_last_start"

    private val KEY_DISABLED_ADS = "disabledADS"
    private val KEY_HISTORY_DELETE_ACTIVE = "history_delete_active"
    private val KEY_EXPORT_IMPORT_ACTIVE = "export_import_active"
    private val KEY_FULLTEXT_SEARCH_ACTIVE = "fulltext_search_active"
    private val KEY_PRINT_PDF_ACTIVE = "print_pdf_active"
    private val KEY_AWARD_AMOUNT = "award_amount"
    private val KEY_FULLSCREEN_ADS_COUNT_FROM_INSTALL = "fullscreenAdsCountFromInstall"


    /**
     * Volatile so the unlocked fast-path check in loadSettings sees a true value written by
     * another thread.
     */
    @Volatile
    private var isLoaded = false

    private val mutex4loader = Mutex()

    /**
     * Serializes the read-check-write of awardAmount in changeAwardAmount; the plain getters read
     * it without this lock.
     */
    private val mutex = Mutex()

    private var s_historyDeleteActive = false
    private var s_exportImportActive = false
    private var s_fulltextSearchActive = false
    private var s_printPdfActive = false

    /**
     * When false, isAdsDisabled reports true whatever the purchase flag holds; this value is never
     * persisted here.
     */
    @JvmField
    var needAdsShow = true
    /**
     * Set by loadSettings only when no last-start date was stored, meaning no daily reward has
     * been saved yet.
     */
    var needShowFirstAwardDialog = false
    var dateLastStart = 0L

    @Volatile
    private var s_disabledADS = false

    private var fullscreenAdsCountFromInstall = 0
    /**
     * Starting at the free cycle limit makes the cycle check in isScannerActive fail until
     * turnOnScannerActive resets this to 0.
     */
    private var scannerActiveCountCycle = MyApplication.instance.config.scannerFreeCountCycle
    private var scannerActiveCountFromInstall = 0

    /**
     * Stays -1 until loadSettings replaces it with the stored value, or with the config's free
     * count when nothing is stored.
     */
    private var fullTextActiveCountFromInstall = -1
    private var KEY_FULLTEXT_ACTIVE_COUNT_FROM_INSTALL = "fulltext_active_count_from_install"

    /**
     * Starting far below any threshold keeps the cycle condition in isNeedFullscreenAdsShow false
     * until resetCountFullscreenAds sets it to 0.
     */
    private var fullscreenAdsCountCycle: Int = -10_000
    private var fullscreenAdsCountFromStartApp: Int = 0
    private var purchase: com.android.billingclient.api.Purchase? = null

    private var awardAmount = 0

    /**
     * Returns false without writing when the new balance would drop below zero or anything throws.
     * For example, a balance of 5 with amount -8 gives -3, so it returns false. Feature ids 1, 2,
     * 3 and 10 also set and persist their flag, and any other id changes only the balance.
     */
    private suspend fun changeAwardAmount(
        amount: Int,
        featureForRewardId: Int = 0,
        saveWithDateLastStart: Boolean = false
    ): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                Logger.d(TAG) { "changeAwardAmount amount=$amount featureForRewardId=$featureForRewardId" }

                mutex.withLock {
                    Logger.d(TAG) { "changeAwardAmount locked" }

                    if (awardAmount + amount < 0) {
                        Logger.d(TAG) { "changeAwardAmount not enough award: $awardAmount" }
                        // Returning from inside withLock still releases the mutex, because
                        // withLock unlocks in a finally block.
                        return@withContext false
                    }

                    Logger.d(TAG) { "changeAwardAmount award before: $awardAmount" }

                    awardAmount += amount

                    MyApplication.appContext.getSharedPreferences(SETTINGS, 0).edit {
                        putInt(KEY_AWARD_AMOUNT, awardAmount)

                        when (featureForRewardId) {
                            1 -> {
                                s_historyDeleteActive = true
                                putBoolean(KEY_HISTORY_DELETE_ACTIVE, true)
                            }

                            2 -> {
                                s_exportImportActive = true
                                putBoolean(KEY_EXPORT_IMPORT_ACTIVE, true)
                            }

                            3 -> {
                                s_printPdfActive = true
                                putBoolean(KEY_PRINT_PDF_ACTIVE, true)
                            }

                            10 -> {
                                s_fulltextSearchActive = true
                                putBoolean(KEY_FULLTEXT_SEARCH_ACTIVE, true)
                            }
                        }

                        // Writing the date in the same edit as the credited balance keeps the two
                        // from being saved apart.
                        if (saveWithDateLastStart) {
                            putLong(KEY_DATE_LAST_START, dateLastStart)
                        }
                    }
                    Logger.d(TAG) { "changeAwardAmount award after: $awardAmount" }
                }
                return@withContext true
            } catch (e: Exception) {
                Logger.e(TAG, e) { "changeAwardAmount" }
                return@withContext false
            }
        }
    }

    /**
     * Credits rewardForEntry once at least one full 24-hour period has passed since dateLastStart.
     * A start 30 hours later gives 1 and pays out, while 20 hours later gives 0 and does nothing.
     * A stored 0 counts as a very old date, so the first load always pays.
     */
    private suspend fun startAward() {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = dateLastStart
        }
        val nowTime = Calendar.getInstance()

        val dayFrom = calendar.timeInMillis
        val dayNow = nowTime.timeInMillis

        // Long division truncates, so only whole days count.
        val daysBetweenDates = (dayNow - dayFrom) / (24 * 60 * 60 * 1000) // milliseconds to days
        if (daysBetweenDates > 0L) {
            dateLastStart = nowTime.timeInMillis

            val amount = MyApplication.instance.config.rewardSettings.rewardForEntry

            changeAwardAmount(amount, saveWithDateLastStart = true)
        }
    }

    val award: Int
        get() = awardAmount

    @JvmName("awardOf")
    fun getAward() = award

    /**
     * A price of 0 means the id has no entry in the config prices map, so the feature can't be
     * bought. A balance of 10 against a price of 10 passes.
     */
    fun canTurnOnFunctionByAward(featureForRewardId: Int): Boolean {
        val price = getPriceForFeature(featureForRewardId)
        if (price == 0) return false
        return awardAmount - price >= 0
    }

    fun getPriceForFeature(featureForRewardId: Int): Int {
        return MyApplication.instance.config.rewardSettings.prices[featureForRewardId] ?: 0
    }

    suspend fun enableFeature(featureForRewardId: Int): Boolean {
        return changeAwardAmount(0 - getPriceForFeature(featureForRewardId), featureForRewardId)
    }

    fun featureIsActivated(featureId: Int): Boolean {
        return when (featureId) {
            1 -> s_historyDeleteActive
            2 -> s_exportImportActive
            3 -> s_printPdfActive
            10 -> s_fulltextSearchActive
            else -> false
        }
    }

    /**
     * withContext waits for the launched child, so the install count is written before this
     * returns. The cycle and per-start counters are kept in memory only.
     */
    suspend fun incFullscreenAdsCycleCount(context: Context) {
        withContext(Dispatchers.Default) {
            fullscreenAdsCountFromInstall++
            fullscreenAdsCountCycle++
            fullscreenAdsCountFromStartApp++

            launch {
                context.getSharedPreferences(SETTINGS, 0).edit {
                    putInt(KEY_FULLSCREEN_ADS_COUNT_FROM_INSTALL, fullscreenAdsCountFromInstall)
                }
            }
        }
    }

    /**
     * With thresholds of 3, 2 and 5, counters of 4 from install and 2 from start show an ad even
     * while the cycle count is 0.
     */
    fun isNeedFullscreenAdsShow(context: Context): Boolean {
        val config = MyApplication.instance.config
        // Never with ads disabled. Otherwise the install threshold must be met, plus either the
        // per-start threshold or the per-cycle threshold.
        return !isAdsDisabled(context) &&
                (fullscreenAdsCountFromInstall >= config.fullscreenAdsCount &&
                        (fullscreenAdsCountFromStartApp >= config.fullscreenAdsFromStartApp ||
                                fullscreenAdsCountCycle >= config.fullscreenAdsCycleCount))
    }

    /**
     * After an ad is shown, the cycle restarts from 0 and the per-start counter is pushed out of
     * reach, so later ads in this process depend on the cycle threshold alone.
     */
    fun resetCountFullscreenAds() {
        fullscreenAdsCountCycle = 0
        fullscreenAdsCountFromStartApp = -10_000 // large negative start keeps this counter below its threshold
    }

    /**
     * Only the install count is persisted, and it is saved under KEY_COUNT_FROM_START.
     */
    fun scannerActiveCountInc(c: Context) {
        scannerActiveCountCycle++
        scannerActiveCountFromInstall++
        c.getSharedPreferences(SETTINGS, 0).edit {
            putInt(KEY_COUNT_FROM_START, scannerActiveCountFromInstall)
        }
    }

    fun turnOnScannerActive() {
        scannerActiveCountCycle = 0
    }

    fun isScannerActive(context: Context): Boolean {
        val config = MyApplication.instance.config
        return isAdsDisabled(context) || (scannerActiveCountFromInstall < config.scannerFreeCountFromInstall) || scannerActiveCountCycle < config.scannerFreeCountCycle
    }

    /**
     * Memory only, so the unlock is lost when the process ends unless changeAwardAmount saved it.
     */
    fun turnOnClearHistoryActiveForSession() {
        s_historyDeleteActive = true
    }

    fun isHistoryDeleteActive(context: Context): Boolean {
        return s_historyDeleteActive || isAdsDisabled(context)
    }

    fun turnOnExportImportActiveForSession() {
        s_exportImportActive = true
    }

    fun isExportImportActive(): Boolean {
        return s_exportImportActive || isAdsDisabled(MyApplication.appContext)
    }

    fun turnOnFulltextSearchForSession() {
        s_fulltextSearchActive = true
    }

    fun isFulltextSearchActive(): Boolean {
        return s_fulltextSearchActive || isAdsDisabled(MyApplication.appContext)
    }

    fun turnOnPrintPdfForSession() {
        s_printPdfActive = true
    }

    fun isPrintPdfActive(): Boolean {
        return s_printPdfActive || isAdsDisabled(MyApplication.appContext)
    }


    fun getPurchaseData(dispatcher: CoroutineDispatcher = Dispatchers.IO): PurchaseData? {
        return null
    }

    /**
     * Null until savePurchase stores a non-null purchase; returns the first product id of that
     * purchase.
     */
    fun getProductId(): String? {
        val p = purchase
        if (p != null) {
            return p.products[0]
        } else {
            return null
        }
    }

    fun getProductToken(): String? {
        val p = purchase
        return p?.purchaseToken
    }

    /**
     * The callback runs on an IO thread after loading, not on the caller's thread.
     */
    @JvmStatic
    fun loadSettingsFromJava(callback: LoadSettingsCallback) {
        MyApplication.instance.appScope.launch(Dispatchers.IO) {
            loadSettings(MyApplication.appContext)
            callback.onSettingsLoaded()
        }
    }

    /**
     * Double-checked: the cheap isLoaded test skips the lock, and the second test inside stops a
     * waiting caller from loading again.
     */
    suspend fun loadSettings(context: Context) {
        if (isLoaded) return

        mutex4loader.withLock {
            if (isLoaded) return
            val settings = context.getSharedPreferences(SETTINGS, 0)
            s_disabledADS = settings.getBoolean(KEY_DISABLED_ADS, false)
            scannerActiveCountFromInstall = settings.getInt(KEY_COUNT_FROM_START, 0)
            fullscreenAdsCountFromInstall =
                settings.getInt(KEY_FULLSCREEN_ADS_COUNT_FROM_INSTALL, 0)

            dateLastStart = settings.getLong(KEY_DATE_LAST_START, 0L)
            needShowFirstAwardDialog = dateLastStart == 0L

            Logger.d(TAG) { "needShowFirstAwardDialog=$needShowFirstAwardDialog dateLastStart=$dateLastStart" }

            awardAmount = settings.getInt(KEY_AWARD_AMOUNT, 0)
            s_historyDeleteActive = settings.getBoolean(KEY_HISTORY_DELETE_ACTIVE, false)
            s_exportImportActive = settings.getBoolean(KEY_EXPORT_IMPORT_ACTIVE, false)
            s_fulltextSearchActive = settings.getBoolean(KEY_FULLTEXT_SEARCH_ACTIVE, false)
            s_printPdfActive = settings.getBoolean(KEY_PRINT_PDF_ACTIVE, false)
            fullTextActiveCountFromInstall = settings.getInt(
                KEY_FULLTEXT_ACTIVE_COUNT_FROM_INSTALL,
                MyApplication.instance.config.fulltextFreeCountFromInstall
            )
            // startAward takes the other mutex inside changeAwardAmount, so holding the loader
            // lock here can't block it. isLoaded is set only after the reward step finishes.
            startAward()
            isLoaded = true
        }
    }

    /**
     * Persists and mirrors the flag for DISABLE_ADS, the only purchase type. The purchase object
     * itself is kept in memory only.
     */
    @JvmStatic
    fun savePurchase(
        purchase: com.android.billingclient.api.Purchase?,
        typePurchase: Purchase,
        v: Boolean
    ) {
        val settings = MyApplication.appContext.getSharedPreferences(SETTINGS, 0)

        settings.edit {
            when (typePurchase) {
                Purchase.DISABLE_ADS -> {
                    putBoolean(KEY_DISABLED_ADS, v)
                    s_disabledADS = v
                }
            }
        }

        this.purchase = purchase
    }

    /**
     * Decrements only while the count is 0 or more, so it bottoms out at -1. A count of 0 becomes
     * -1 and is saved, and later calls return -1 unchanged. The returned value is the in-memory
     * count; the write is launched separately and may finish later.
     */
    fun fullTextActiveCountDecrease(): Int {
        if (PreferencesHelper.fullTextActiveCountFromInstall >= 0) {
            PreferencesHelper.fullTextActiveCountFromInstall--

            MyApplication.instance.appScope.launch(Dispatchers.IO) {
                MyApplication.instance.getSharedPreferences(SETTINGS, 0).edit(commit = true) {
                    putInt(
                        PreferencesHelper.KEY_FULLTEXT_ACTIVE_COUNT_FROM_INSTALL,
                        PreferencesHelper.fullTextActiveCountFromInstall
                    )
                }
            }
        }

        return PreferencesHelper.fullTextActiveCountFromInstall
    }

    fun getCountFulltextSearch(): Int = fullTextActiveCountFromInstall

    /**
     * A price of 30, a balance of 12 and 5 points per entry give 18 / 5 = 3.6, which rounds to 4
     * days. A balance above the price gives 0 or a negative count.
     */
    fun predictDaysToReward(featureForRewardId: Int): Int {
        val featurePrice = getPriceForFeature(featureForRewardId)
        val amountForFeature = featurePrice - award
        val daysForFeature = amountForFeature.toFloat() / getRewardForEntry()
        return roundUpToInt(daysForFeature)
    }

    /**
     * toInt truncates toward zero, and one is added only for a positive remainder, so the result
     * is the ceiling. For example, 3.6 gives 4 and -1.6 gives -1.
     */
    private fun roundUpToInt(f: Float): Int =
        f.toInt().let { if (f - it > 0f) it + 1 else it }

    fun getRewardForEntry() = MyApplication.instance.config.rewardSettings.rewardForEntry

    data class PurchaseData(val sku: String, val token: String)

    /**
     * The context argument is not used; only the in-memory flags decide the result.
     */
    @JvmStatic
    fun isAdsDisabled(context: Context): Boolean {
        return !needAdsShow || s_disabledADS
    }

    /**
     * A fun interface, so Java and Kotlin callers can pass a lambda to loadSettingsFromJava.
     */
    fun interface LoadSettingsCallback {
        fun onSettingsLoaded()
    }
}
