package com.sylerel.medical.app.ads

import android.content.Context

import com.sylerel.medical.app.application.MyApplication

internal suspend fun AdsManager.collectAdsInit(
    needConsentFormShow: Boolean,
    context: Context,
) {
    // Suspends while the online-state flow stays active, and each emitted value runs the collector.
    MyApplication.instance.getNetworkObserver().connectedStateView
        .collect(
            AdsInitCollector(
                context = context,
                needConsentFormShow = needConsentFormShow,
                manager = this,
            )
        )
}
