package app.mainscreen

import android.content.Intent
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.events.EventLaunchFromLink
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import app.detail.LinkInfo
import app.links.DrugGUtils
import webview.WebViewBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * Shows an interstitial ad, then opens the link from [info] in the way its type asks for.
 */
internal suspend fun LinkLaunchCoroutine(appCompatActivity: MainScreenActivity, info : LinkInfo) {

    // The progress overlay is shown on the main thread before the ad. Immediate skips the
    // redispatch when the caller is already on main.
    withContext(Dispatchers.Main.immediate) {
        appCompatActivity.showProgressBar()
    }

    AdsManager.adsManagerInstance.showInterstitialAds(WeakReference(appCompatActivity))

    val event = EventLaunchFromLink(info.type, info.externalUrl)
    // Branches on the ordinal of the link type. 1 opens through DrugGUtils, 2 and 3 load in a web
    // view, and any other value opens DetailActivity.
    when (event.type.ordinal) {
        1 -> {
            DrugGUtils.openLink(appCompatActivity, event.url)
        }

        2, 3 -> {
            val webViewHolder = WebViewBuilder(appCompatActivity)
            // Shared mutable flag handed to the listener; it starts true.
            val isFirstLoad = Ref.BooleanRef()
            isFirstLoad.element = true
            webViewHolder.darkTheme(StaticData.theme != 0)
            val pageListener = FirstPageFinishedListener(
                isFirstLoad, appCompatActivity, webViewHolder
            )
            // Clearing first leaves this listener as the only one attached.
            webViewHolder.listeners.clear()
            webViewHolder.listeners += pageListener
            webViewHolder.show(event.url)
        }

        else -> {
            val detailActivityIntent = Intent(
                appCompatActivity, DetailActivity::class.java
            )
            detailActivityIntent.putExtra("url", event.url)
            appCompatActivity.startActivity(detailActivityIntent)
        }
    }

    // The overlay is removed last, on the main thread, whichever launch path ran.
    withContext(context = Dispatchers.Main.immediate) {
        HideProgressBarLambda(appCompatActivity)()
    }
}
