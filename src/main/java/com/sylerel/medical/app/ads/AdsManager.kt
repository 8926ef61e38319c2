/*
 * Coordinates the app's ad networks from a process-wide singleton. Each network manager receives
 * four shared classname-keyed registries through connectNetwork, and the rule set read by getRules
 * looks networks up there by classname. initializeAdsNetworks collects every matched manager into
 * networks, sets their params and initialises them alongside cross promo. The fill methods build
 * priority-ordered interstitial and rewarded lists from the same rules, and the show methods take
 * the first ready or loaded entry. showBanner loops: it waits until the host is resumed, loads the
 * best eligible network banner and falls back to cross promo, while launchInit publishes banner
 * state through stateAdsBanner.
 */
package com.sylerel.medical.app.ads

import app.reward.AdsBanner
import app.reward.AdsNetworkManager
import adscore.BannerLoadError
import adscore.BannerLoadFatal
import adscore.BannerLoadOk
import adscore.BannerLoadResult
import app.reward.Failed
import app.reward.InterstitialAds
import app.reward.RewardOutcome
import app.reward.RewardedAdHelper
import app.reward.Success
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.sylerel.medical.app.ads.adsnetworks.admob.NetworkManagerAdMob
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.CrossPromoBanner
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.NetworkManagerCrossPromo
import com.sylerel.medical.app.ads.models.AdsNetworkBanner
import com.sylerel.medical.app.ads.models.AdsNetworksRule
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.util.Logger
import java.lang.ref.WeakReference
import kotlin.math.min

open class AdsManager private constructor() : LifecycleObserver {
    /**
     * Stored on every launchInit call; on the already-initialised path it selects ShowConsent
     * ahead of the online check.
     */
    private var consentFormShow: Boolean = false

    /**
     * Only the first element is ever read, through getRules. initializeAdsNetworks replaces this
     * list with adsNetworksRulesOnlyBaseAds when the optional network class cannot be connected
     * and that list is not empty.
     */
    var adsNetworksRules: List<AdsNetworksRule> = listOf()
    var adsNetworksRulesOnlyBaseAds: List<AdsNetworksRule> = listOf()

    /**
     * Rebuilt by fillInterstitialAdsNetworks in descending rule priority; showInterstitialAds uses
     * the first entry that reports ready.
     */
    private val interstitialAdsNetworks: MutableList<InterstitialAds> =
        arrayListOf()
    /**
     * Rebuilt by fillRewardedAds in descending rule priority; getRewardedAds returns the first
     * loaded entry.
     */
    private val rewardedAds: MutableList<RewardedAdHelper> = arrayListOf()
    /**
     * The four registries are handed to each network by connectNetwork and are keyed by the
     * classname used in the rules. A rule whose classname has no entry is silently skipped
     * everywhere.
     */
    private val registeredParams: MutableMap<String, AdsNetworkManager> =
        hashMapOf()
    private val registeredBanners: MutableMap<String, AdsNetworkManager> = hashMapOf()
    private val registeredInterstitial: MutableMap<String, AdsNetworkManager> =
        hashMapOf()
    private val registeredRewarded: MutableMap<String, AdsNetworkManager> = hashMapOf()
    /**
     * Every manager named by any of the rule set's four lists; it is a set, so a manager found
     * under several lists is held once. The lifecycle, destroy and consent calls fan out to it,
     * and it stays empty until initializeAdsNetworks runs.
     */
    val networks = hashSetOf<AdsNetworkManager>()
    private val crossPromoManager: NetworkManagerCrossPromo = NetworkManagerCrossPromo()

    /**
     * Serialises the initialising part of launchInit; isInit is checked again after the lock is
     * taken.
     */
    private val mutexInit = Mutex()
    @Volatile
    var isInit = false

    @Volatile
    var isRunning = false

    /**
     * Public and mutable, starting at Init; launchInit pushes HideBanner, ShowConsent, ShowBanner
     * or Offline into it.
     */
    val _stateAdsBanner = MutableStateFlow<StateAdsBanner>(StateAdsBanner.Init)
    val stateAdsBanner: StateFlow<StateAdsBanner> = _stateAdsBanner.asStateFlow()

    /**
     * Loads the class by name through reflection, which needs a no-argument constructor and a type
     * that casts to AdsNetworkManager. It returns true only after the instance is connected. A
     * missing class logs a warning; any other failure, including a failed cast or a missing
     * constructor, logs an error. Both failures return false.
     */
    private fun connectAppodealIfAvailable(className: String): Boolean =
        try {
            val networkClass = Class.forName(className)
            val constructor = networkClass.getDeclaredConstructor()
            val networkInstance = constructor.newInstance() as AdsNetworkManager
            connectNetwork(networkInstance)
            true
        } catch (e: ClassNotFoundException) {
            Logger.w(TAG) { "Appodeal не доступен: ${e.message}" }
            false
        } catch (e: Exception) {
            Logger.e(TAG, e) { "Ошибка при инициализации Appodeal: ${e.message}" }
            false
        }

    /**
     * Connecting must happen before the rules are resolved, because initializeAdsNetworks and the
     * fill and get methods only find managers that are present in these maps.
     */
    private fun connectNetwork(network: AdsNetworkManager) {
        network.connectParams(registeredParams)
        network.connectBanners(registeredBanners)
        network.connectInterstitial(registeredInterstitial)
        network.connectRewarded(registeredRewarded)
    }

    /**
     * The list is cleared first, so each call rebuilds it from scratch; with no rule set it stays
     * empty. Example: priorities 10 (disabled), 5 and 1 give the order 5 then 1. The isActivity
     * value is only logged.
     */
    fun fillInterstitialAdsNetworks(context: Context) {
        val isActivity = context is Activity || (context is ContextWrapper && context.baseContext is Activity)
        Logger.d(TAG) { "fillInterstitialAdsNetworks isActivity:$isActivity" }

        interstitialAdsNetworks.clear()
        val ruleSet = getRules() ?: return
        ruleSet.adsNetworksInterstitial
            .sortedByDescending { it.priority }
            .filterNot { it.is_disabled }
            .forEach {
                registeredInterstitial[it.classname]?.let { adsNetworkManager ->
                    try {
                        // A creation failure is logged and that rule is skipped, so one broken
                        // network does not stop the lower-priority ones from being added.
                        interstitialAdsNetworks.add(adsNetworkManager.createInterstitial(context, it.params.unitId))
                    } catch (e: Throwable) {
                        Logger.e(TAG, e) {"fillInterstitialAdsNetworks failed interstitialAdsNetworks: $interstitialAdsNetworks"}
                    }
                }
            }
    }

    /**
     * Follows the same steps as fillInterstitialAdsNetworks: clear, take enabled rules in
     * descending priority, skip unregistered classnames, and log and skip creation failures.
     */
    fun fillRewardedAds(context: Context) {
        rewardedAds.clear()
        val ruleSet = getRules() ?: return
        val enabledRewarded = ruleSet.adsNetworksRewarded
            .sortedByDescending { it.priority }
            .filterNot { it.isDisabled }
        Logger.d(TAG) { "fillRewardedAds count:" + enabledRewarded.size }
        enabledRewarded.forEach { rewarded ->
            registeredRewarded[rewarded.classname]?.let { adsNetworkManager ->
                Logger.d(TAG) { "fillRewardedAds create params:" + rewarded.params.unitId }
                try {
                    rewardedAds.add(adsNetworkManager.createRewarded(context, rewarded.params.unitId))
                } catch (e: Throwable) {
                    Logger.e(TAG, e) {"fillRewardedAds failed rewarded: $rewarded"}
                }
            }
        }
    }

    /**
     * Returns null when ads are not initialised, the screen is 480dp high or less, the device is
     * offline, no rule set exists, or no candidate yields a banner. Otherwise it returns the first
     * banner created in priority order.
     */
    private suspend fun getBanner(
        activity: AppCompatActivity,
        parentFrameAds: ViewGroup,
        nextAdsNetwork: () -> Unit,
    ): AdsBanner? =
        withContext(Dispatchers.Default) {
            if (!isInit) {
                return@withContext null
            }
            if (activity.resources.configuration.screenHeightDp <= 480) {
                return@withContext null
            }
            if (!MyApplication.getInstance().networkMonitor.isOnline()) {
                return@withContext null
            }
            val ruleSet = getRules()
            // Records a load result on the matching banner rule: disables it or counts an error for a later retry
            val onBannerResult: (AdsNetworkBanner, BannerLoadResult) -> Unit = { adsNetworkData, result ->
                ruleSet?.adsNetworksBanner
                    ?.firstOrNull { it.params.unitId == adsNetworkData.params.unitId }
                    ?.let { bannerRule ->
                        when (result) {
                            // A fatal result disables the rule, which removes it from the
                            // candidates for as long as this rule object lives.
                            BannerLoadFatal -> {
                                bannerRule.isDisabled = true
                            }
                            // Feeds the backoff in the candidate filter below: the new count
                            // multiplies the wait and the current time restarts it.
                            BannerLoadError -> {
                                bannerRule.lastErrorTime = System.currentTimeMillis()
                                bannerRule.errorCount = bannerRule.errorCount + 1
                            }
                            BannerLoadOk -> {
                            }
                        }
                    }
            }
            var adsNetworkInstance: AdsBanner? = null
            if (ruleSet == null) {
                return@withContext adsNetworkInstance
            }
            val currentTime = System.currentTimeMillis()
            // A rule is retried only after timeoutMs × errorCount has passed since its last error.
            // Example: with timeoutMs 30000 and maxRetry 3, errorCount 2 waits 60000 ms, and
            // errorCount 3 is excluded. At errorCount 0 the wait is zero.
            val candidates = ruleSet.adsNetworksBanner
                .sortedByDescending { it.priority }
                .filter {
                    !it.isDisabled &&
                        it.errorCount < ruleSet.maxRetry &&
                        currentTime - it.lastErrorTime > ruleSet.timeoutMs * it.errorCount
                }
            for (adsNetworkData in candidates) {
                // Classnames with no registered manager are skipped, and the loop moves on to the
                // next candidate.
                registeredBanners[adsNetworkData.classname]?.let { adsNetworkManager ->
                    try {
                        // Banner creation works with views, so it is switched to the main thread.
                        // The immediate dispatcher runs it without re-dispatching when the caller
                        // is already on main.
                        withContext(Dispatchers.Main.immediate) {
                            adsNetworkInstance =
                                adsNetworkManager.createBanner(
                                    activity,
                                    parentFrameAds,
                                    adsNetworkData,
                                    onBannerResult,
                                    nextAdsNetwork,
                                )
                        }
                    } catch (e: Throwable) {
                        // A throw while creating the banner counts as fatal, so that rule is
                        // disabled for later loads.
                        onBannerResult(adsNetworkData, BannerLoadFatal)
                    }
                }

                if (adsNetworkInstance != null) {
                    break
                }
            }
            adsNetworkInstance
        }

    /**
     * A null result makes every caller bail out early: the fill methods leave their lists empty
     * and getBanner returns null.
     */
    private fun getRules(): AdsNetworksRule? =
        adsNetworksRules.firstOrNull()

    /**
     * The order of steps matters. Networks are connected first so the registries are filled, and
     * the rule set may then be swapped for the base-only one. Only after that are the rule
     * classnames resolved into networks. All network inits run one after another in one async
     * block while cross promo initialises in parallel; awaitAll waits for both and rethrows the
     * first failure.
     */
    suspend fun initializeAdsNetworks(context: Context) {
        withContext(Dispatchers.IO) {
            Logger.d(TAG) { "Начало поиска подходящей ads-сети" }
            connectNetwork(NetworkManagerAdMob())

            if (!connectAppodealIfAvailable("com.ads.extension.appodeal.NetworkManagerAppodeal")) {
                if (adsNetworksRulesOnlyBaseAds.isNotEmpty()) {
                    adsNetworksRules = adsNetworksRulesOnlyBaseAds
                }
            }

            val ruleSet = getRules() ?: return@withContext

            ruleSet.adsNetworkDataList.forEach { adsNetworkData ->
                registeredParams[adsNetworkData.classname]?.let {
                    // A null params value is passed on as an empty string.
                    it.setParams(adsNetworkData.orderNum, adsNetworkData.params ?: "")
                    networks.add(it)
                }
            }

            ruleSet.adsNetworksInterstitial.forEach { adsNetworksInterstitial ->
                registeredInterstitial[adsNetworksInterstitial.classname]?.let { networks.add(it) }
            }

            ruleSet.adsNetworksBanner.forEach { adsNetworkData ->
                registeredBanners[adsNetworkData.classname]?.let { networks.add(it) }
            }

            ruleSet.adsNetworksRewarded.forEach { adsNetworksRewarded ->
                registeredRewarded[adsNetworksRewarded.classname]?.let { networks.add(it) }
            }

            val networksInit = async {
                Logger.d(TAG) { "Найдена подходящая ads-сеть:" + networks.asSequence().map { it::class.java.name }.toList() }
                networks.forEach { it.init(context) }
            }
            val crossPromoInit = async { crossPromoManager.init(context) }
            awaitAll(networksInit, crossPromoInit)
            Logger.d(TAG) { "initializeAdsNetworks finished" }
        }
    }

    /**
     * Initialises only cross promo with the application context; initializeAdsNetworks also
     * initialises it as part of its own run.
     */
    suspend fun launchInitCrosspromo() {
        crossPromoManager.init(MyApplication.getAppContext())
    }

    /**
     * Forwards destruction to every collected network; it does nothing before
     * initializeAdsNetworks has filled networks.
     */
    fun destroy(activity: Activity) {
        networks.forEach { it.onDestroy(activity) }
    }

    /**
     * Returns null until isInit is set, or when no rewarded entry has finished loading.
     */
    fun getRewardedAds(): RewardedAdHelper? {
        if (!isInit) {
            return null
        }
        return rewardedAds.firstOrNull { it.isLoaded() }
    }

    /**
     * Hides the sponsored label, which is looked up in the container's parent, then clears and
     * hides the container. showBanner makes that label visible when it shows cross promo.
     */
    fun hideBanner(adsParentView: ViewGroup) {
        (adsParentView.parent as? ViewGroup)?.apply {
            findViewById<View?>(R.id.sponsoredText)?.apply {
                visibility = View.GONE
            }
        }
        adsParentView.apply {
            removeAllViews()
            visibility = View.GONE
        }
    }

    /**
     * Has three paths. When already initialised, it publishes state with priority disabled, then
     * consent, then online, then offline. While initialisation is running, it publishes HideBanner
     * if ads are disabled, or Offline only when no consent form is pending and the device is
     * offline; otherwise it leaves the state as it is. In all other cases it starts initialisation
     * under the lock.
     */
    suspend fun launchInit(needConsentFormShow: Boolean) {
        consentFormShow = needConsentFormShow
        Logger.d(TAG) { "launchInit isInit:$isInit isRunning:$isRunning" }
        val context = MyApplication.getAppContext()
        if (isInit) {
            Logger.d(TAG) { "launchInit isInit -> return" }
            if (PreferencesHelper.isAdsDisabled(context)) {
                _stateAdsBanner.update { StateAdsBanner.HideBanner }
            } else if (consentFormShow) {
                _stateAdsBanner.update { StateAdsBanner.ShowConsent }
            } else if (MyApplication.getInstance().networkMonitor.isOnline()) {
                _stateAdsBanner.update { StateAdsBanner.ShowBanner }
            } else {
                _stateAdsBanner.update { StateAdsBanner.Offline }
            }
            return
        }
        if (isRunning) {
            Logger.d(TAG) { "launchInit isRunning -> return" }
            if (PreferencesHelper.isAdsDisabled(context)) {
                _stateAdsBanner.update { StateAdsBanner.HideBanner }
            } else {
                if (!consentFormShow && !MyApplication.getInstance().networkMonitor.isOnline()) {
                    _stateAdsBanner.update { StateAdsBanner.Offline }
                }
            }
            return
        }
        mutexInit.withLock {
            // Another caller may have finished initialising while this one waited for the lock.
            if (isInit) {
                Logger.d(TAG) { "launchInit isInit MutexVer -> return" }
                return
            }
            isRunning = true
            Logger.d(TAG) { "launchInit isRunning:$isRunning" }

            if (PreferencesHelper.isAdsDisabled(context)) {
                // Both flags are left false, so a later call goes through the full path again, for
                // example once ads are enabled.
                isInit = false
                isRunning = false
                Logger.d(TAG) { "Ads disabled by PreferencesHelper.isAdsDisabled(context) == true, stop init ads networks" }

                _stateAdsBanner.update { StateAdsBanner.HideBanner }
            } else {
                // Initialisation runs in the application scope, so launchInit returns before the
                // networks are ready. AdsInitCollector reads the rules, initialises the networks
                // on the first online state and sets isInit; isRunning covers the gap for callers
                // in between.
                MyApplication.instance.scope
                    .launch(Dispatchers.Default) {
                        collectAdsInit(needConsentFormShow, context)
                    }
            }
        }
    }

    fun pause(activity: Activity) {
        networks.forEach { it.onPause(activity) }
    }

    fun resume(activity: Activity) {
        networks.forEach { it.onResume(activity) }
    }

    /**
     * Reloads the stored settings before saving the new flag, then applies the flag to every
     * collected network.
     */
    fun setNonPersonalizedAdsStatus(
        context: Context,
        nonPersonalized: Boolean,
    ) {
        StaticData.loadSettings(context)
        StaticData.saveNonPersonalizedAds(context, nonPersonalized)

        networks.forEach { it.setNonPersonalizedAdsStatus(context, nonPersonalized) }
    }

    /**
     * Runs until the calling coroutine is cancelled or something throws. Each pass waits for the
     * host to be resumed, clears the container and loads a network banner or cross promo. The pass
     * ends when a network calls nextAdsNetwork or a cross promo timeout expires.
     */
    suspend fun showBanner(
        activity: AppCompatActivity,
        adsContainer: ViewGroup,
        forcedLifecycleManager: ForcedLifecycleManager = ForcedLifecycleManager()
    ) {
        Logger.d(TAG) { "showBanner()" }
        val showTimeout = MyApplication.instance.getSettings().crossPromoSettings.showTimeout
        // Starts uncompleted, so the loop waits for a resume; handlePause swaps in a fresh
        // deferred so the next pass waits again.
        var isResumed = CompletableDeferred<Unit>()
        var isPaused = false
        var isStopped = false
        var banner: AdsBanner? = null

        // Pauses the banner on the first of the pause/stop events
        fun handlePause() {
            if (!isStopped || !isPaused) {
                Logger.d(TAG) { "showBanner() pause" }
                banner?.pause()
                isResumed = CompletableDeferred()
            }
        }

        // Resumes the banner once it is neither paused nor stopped
        fun handleResume() {
            if (!isStopped && !isPaused) {
                Logger.d(TAG) { "showBanner() resume" }
                banner?.resume()
                isResumed.complete(Unit)
            }
        }

        val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                isStopped = true
                handlePause()
            }

            override fun onStart(owner: LifecycleOwner) {
                isStopped = false
                handleResume()
            }
        }

        // The container must already be attached under a lifecycle owner. Adding the observer
        // replays events up to the current state, so a started owner triggers onStart, and the
        // first load begins at once.
        adsContainer.findViewTreeLifecycleOwner()!!.lifecycle.addObserver(lifecycleObserver)

        val observer: ForcedLifecycleObserver =
            object : ForcedLifecycleObserver {
                override fun onPause() {
                    isPaused = true
                    handlePause()
                }

                override fun onResume() {
                    isPaused = false
                    handleResume()
                }
            }

        forcedLifecycleManager.addObserver(observer)

        try {
            var reloadRequested = CompletableDeferred<Boolean>()
            // Called by a network when the next banner should be loaded
            val nextAdsNetwork: () -> Unit = {
                Logger.d(TAG) { "showBanner() nextAdsNetwork" }
                reloadRequested.complete(true)
            }
            // Wait time for a reload while cross promo replaces a banner that failed to show; doubles each time
            var crossPromoTimeout = 4000L
            while (true) {
                Logger.d(TAG) { "showBanner() wait resume" }
                isResumed.await()
                withContext(Dispatchers.Main.immediate) {
                    adsContainer.removeAllViews()
                }
                banner = getBanner(activity, adsContainer, nextAdsNetwork)
                val loadedBanner = banner
                if (loadedBanner != null) {
                    // A false from show means the network banner could not be displayed, so cross
                    // promo stands in until a reload request or the timeout.
                    if (loadedBanner.show(activity)) {
                        reloadRequested.await()
                        banner?.destroy()
                        banner = null
                    } else {
                        banner?.destroy()
                        banner = null
                        val crossPromoBanner: CrossPromoBanner =
                            crossPromoManager.createBanner(adsContainer, nextAdsNetwork)
                        (adsContainer.parent as? ViewGroup)?.apply {
                            findViewById<View?>(R.id.sponsoredText)?.apply {
                                visibility = View.VISIBLE
                            }
                        }
                        crossPromoBanner.show()
                        // The wait is capped at 10000 ms. Across failed shows in one call it runs
                        // 4000, 8000, 10000, 10000 ms, because crossPromoTimeout keeps doubling
                        // and is never reset within this call.
                        withTimeoutOrNull(min(crossPromoTimeout, 10000L)) {
                            reloadRequested.await()
                        }
                        crossPromoTimeout = 2 * crossPromoTimeout
                    }
                } else {
                    val crossPromoBanner: CrossPromoBanner =
                        crossPromoManager.createBanner(adsContainer, nextAdsNetwork)
                    (adsContainer.parent as? ViewGroup)?.apply {
                        findViewById<View?>(R.id.sponsoredText)?.apply {
                            visibility = View.VISIBLE
                        }
                    }
                    crossPromoBanner.show()
                    // With no network banner, cross promo stays for the configured showTimeout
                    // unless a reload is requested first; on timeout the loop simply reloads.
                    withTimeoutOrNull(showTimeout) {
                        reloadRequested.await()
                    }
                }
                // A completed deferred would make the next await return at once. nextAdsNetwork
                // reads the variable, so later calls complete this fresh one.
                reloadRequested = CompletableDeferred()
                Logger.d(TAG) { "showBanner() reload" }
            }
        } catch (e: Throwable) {
            Logger.d(TAG) { "showBanner() error: ${e.message}" }
        } finally {
            // Cleanup releases both observers, destroys any live banner and empties the container.
            forcedLifecycleManager.removeObserver(observer)
            adsContainer.findViewTreeLifecycleOwner()!!.lifecycle.removeObserver(lifecycleObserver)
            banner?.destroy()
            banner = null
            adsContainer.removeAllViews()
            Logger.d(TAG) { "showBanner() finally end" }
        }
    }

    /**
     * Pause and resume signals that a caller can send without going through the Android lifecycle;
     * showBanner treats them together with start and stop.
     */
    interface ForcedLifecycleObserver {
        fun onPause()
        fun onResume()
    }

    /**
     * Relays onPause and onResume to its observers in the order they were added. Each showBanner
     * call adds one observer and removes it in its finally block.
     */
    class ForcedLifecycleManager : ForcedLifecycleObserver {
        private val observers = mutableListOf<ForcedLifecycleObserver>()

        fun addObserver(observer: ForcedLifecycleObserver) {
            observers.add(observer)
        }

        fun removeObserver(observer: ForcedLifecycleObserver) {
            observers.remove(observer)
        }

        override fun onResume() {
            observers.forEach { it.onResume() }
        }

        override fun onPause() {
            observers.forEach { it.onPause() }
        }
    }

    /**
     * The states launchInit publishes through stateAdsBanner; Init is only the starting value.
     */
    sealed class StateAdsBanner {
        data object Offline : StateAdsBanner()
        data object Init : StateAdsBanner()
        data object ShowBanner : StateAdsBanner()
        data object ShowConsent : StateAdsBanner()
        data object HideBanner : StateAdsBanner()
    }

    /**
     * Does nothing before isInit is set or when ads are disabled. It takes the first ready
     * interstitial in priority order and shows it only when the preferences report that a
     * fullscreen ad is due. After showing on main, it cleans up the ad and resets the fullscreen
     * counter.
     */
    suspend fun showInterstitialAds(weakActivity: WeakReference<out Activity>) {
        withContext(Dispatchers.Default) {
            Logger.d(TAG) { "showInterstitialAds() call" }
            if (!isInit) {
                return@withContext
            }
            if (PreferencesHelper.isAdsDisabled(MyApplication.getAppContext())) {
                return@withContext
            }

            interstitialAdsNetworks.firstOrNull { it.isReady() }
                .also {
                    Logger.d(TAG) { "showInterstitialAds() interstitialAds is $it" }
                }
                ?.also { ads ->
                    if (ads.isReady()) {
                        Logger.d(TAG) { "InterstitialAds.isReady success" }
                        if (PreferencesHelper.isNeedFullscreenAdsShow(MyApplication.getAppContext())) {
                            withContext(Dispatchers.Main) {
                                ads.show(weakActivity)
                            }
                            ads.cleanup()
                            PreferencesHelper.resetCountFullscreenAds()
                        }
                    }
                }
        }
    }

    /**
     * Yields Failed with the localized message when no loaded rewarded ad exists or show returns
     * null. Only a Success result is tracked, using the place's id.
     */
    suspend fun showRewardedAds(
        activity: Activity,
        placeRewarded: Place,
    ): RewardOutcome? {
        val outcome =
            getRewardedAds()?.let { adsManager ->
                val weakActivity = WeakReference(activity)
                adsManager.show(weakActivity)
            } ?: Failed(MyApplication.getStringResource(R.string.rewarded_failed_show))

        if (outcome is Success) {
            TrackerUtils.rewarded_ads_success(placeRewarded.id)
        }

        return outcome
    }

    companion object {
        const val TAG = "AdsManager"

        /**
         * Volatile so that the double-checked locking in the getter publishes a fully built
         * instance to other threads.
         */
        @Volatile
        private var s_AdsManager: AdsManager? = null

        @JvmStatic
        fun getAdsManagerInstance(): AdsManager = adsManagerInstance

        /**
         * Double-checked locking creates one instance for the process. The JvmName gives Java
         * callers a getter named adsManagerInstance.
         */
        @get:JvmName("adsManagerInstance")
        val adsManagerInstance: AdsManager
            get() {
                if (s_AdsManager == null) {
                    synchronized(AdsManager::class.java) {
                        if (s_AdsManager == null) {
                            Logger.d(TAG) { "create new AdsManager" }
                            s_AdsManager = AdsManager()
                        }
                    }
                }
                return s_AdsManager!!
            }

        /**
         * The id of each place is the value sent to TrackerUtils.rewarded_ads_success when a
         * rewarded ad succeeds.
         */
        enum class Place(val id: String) {
            History("history"),
            ScannerOnline("scanner_online"),
            ScannerImage("scanner_image"),
            PdfExport("pdf_export"),
            ExportImport("export_import"),
            FulltextSearch("fulltext_search"),
            SearchByImageService("sbi_s1"),
            DreamInterpretation("dream"),
            QuestionAnswer("question_answer"),
            SearchByImageServiceV2("sbi_s2");

            companion object
        }
    }
}
