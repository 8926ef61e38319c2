/*
 * Plugs AdMob into the app's ad-network layer: it registers itself under fixed keys in the maps it
 * is given, builds AdMob banner, interstitial and rewarded helpers on request, and turns the
 * callback-based MobileAds.initialize into a suspending init. The only state is the order number
 * from setParams, which getOrderNum returns; the lifecycle hooks and setNonPersonalizedAdsStatus
 * do nothing.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.reward.AdNetwork
import app.reward.AdsBanner
import app.reward.AdsNetworkError
import app.reward.AdsNetworkManager
import app.reward.InterstitialAds
import app.reward.RewardedAdHelper
import app.util.Logger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NetworkManagerAdMob : AdsNetworkManager {

	/**
	 * Stays at Int.MAX_VALUE until setParams supplies a value.
	 */
	private var orderNum: Int = Int.MAX_VALUE

	/**
	 * Each connect method puts this manager under one fixed key, replacing any entry already
	 * stored under that key.
	 */
	override fun connectParams(registeredParams: MutableMap<String, AdsNetworkManager>) {
		registeredParams["AdsHelperAdMob"] = this
	}

	override fun connectBanners(registeredBanners: MutableMap<String, AdsNetworkManager>) {
		registeredBanners["AdsBannerAdMobHelper"] = this
	}

	override fun connectInterstitial(registeredInterstitial: MutableMap<String, AdsNetworkManager>) {
		registeredInterstitial["InterstitialAdsHelperAdMob"] = this
	}

	override fun connectRewarded(registeredRewarded: MutableMap<String, AdsNetworkManager>) {
		registeredRewarded["RewardedAdsHelperAdMob"] = this
	}

	override fun createInterstitial(context: Context, adUnitId: String): InterstitialAds {
		return InterstitialAdsHelperAdMob(context, adUnitId)
	}

	override fun createRewarded(context: Context, adUnitId: String): RewardedAdHelper {
		return RewardedAdsHelperAdMob(context, adUnitId)
	}

	override fun getNetwork(): AdNetwork = AdNetwork.ADMOB

	override fun getOrderNum(): Int = orderNum

	/**
	 * Always INVISIBLE, whatever the state.
	 */
	fun getSponsoredTextVisible(): Int {
		return View.INVISIBLE
	}

	override fun onDestroy(activity: Activity) {
	}

	override fun onPause(activity: Activity) {
	}

	override fun onResume(activity: Activity) {
	}

	override fun setNonPersonalizedAdsStatus(context: Context, nonPersonalized: Boolean) {
	}

	/**
	 * Only the order number is kept; the params string is ignored.
	 */
	override fun setParams(orderNum: Int, params: String) {
		this.orderNum = orderNum
	}

	/**
	 * The banner helper is built on Dispatchers.Main, and the caller suspends until it exists.
	 */
	override suspend fun createBanner(activity: Activity, parentFrameAds: ViewGroup, unitId: String, disableAndNextAdsNetwork: (AdsNetworkError) -> Unit): AdsBanner = withContext(Dispatchers.Main) {
		AdsBannerAdMobHelper(activity, parentFrameAds, unitId, disableAndNextAdsNetwork)
	}

	/**
	 * Suspends on the IO dispatcher until InitCompletionListener resumes the continuation, so init
	 * returns only after the completion callback has fired.
	 */
	override suspend fun init(context: Context) {
		Logger.isLoggable(Log.INFO)
		withContext(Dispatchers.IO) {
			suspendCoroutine<Unit> { continuation ->
				MobileAds.initialize(context, InitCompletionListener(continuation))
			}
		}
	}

	private class InitCompletionListener(private val continuation: Continuation<Unit>) : OnInitializationCompleteListener {

		/**
		 * The continuation is resumed exactly once, either with Unit or with the exception thrown
		 * in this block, and that exception is rethrown from init.
		 */
		override fun onInitializationComplete(initializationStatus: InitializationStatus) {
			runCatching {
				Logger.isLoggable(Log.INFO)

				// The ad volume is set only after initialization has completed.
				MobileAds.setAppVolume(0.25f)

				val statusMap = initializationStatus.adapterStatusMap
				for (adapterClass in statusMap.keys) {
					// Statuses are only read under DEBUG; a null status would throw at the !! and
					// resume init with that exception.
					val status = statusMap[adapterClass]
					if (Logger.isLoggable(Log.DEBUG)) {
						status!!.description
						status.latency
					}
				}
				continuation.resume(Unit)
			}.onFailure { ex ->
				continuation.resumeWithException(ex)
			}
		}
	}
}
