/*
 * Routes every link tapped in the term page's WebView by its prefix, and answers asset image
 * requests with decrypted file streams. Video links and unknown schemes go to outside apps, and
 * read_later links toggle watch later on an IO coroutine. x-data links open a link sheet, and web
 * links are posted on the EventBus. shouldInterceptRequest serves only files under the asset m
 * folder.
 */
package app.detail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import app.events.LinkClickData
import app.util.Logger
import com.sylerel.medical.app.data.models.EncryptedFileContainer
import com.sylerel.medical.app.events.EventClickUrl
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Handles the links of the term page: videos, watch later, link previews and web pages. Images of
 * the asset pack are served from their asset files.
 */
class DetailWebViewClient(private val fragment: DetailContentFragment) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        // A detached fragment has no activity, so returning true here drops the tap instead of
        // letting the WebView load it.
        val activity = fragment.activity as DetailActivity? ?: return true
        when {
            url.startsWith("fun:open_video/") -> {
                // The part after the prefix is percent-decoded as UTF-8 before it goes into the
                // watch url.
                val videoId = URLDecoder.decode(url.removePrefix("fun:open_video/"), "UTF-8")
                openOutside(activity, "https://www.youtube.com/watch?v=$videoId")
            }
            // The title is decoded so that the url matches the stored LinkUrl.
            url.startsWith("fun:read_later/") -> activity.lifecycleScope.launch(Dispatchers.IO) {
                ToggleWatchLaterAction(LinkClickData(URLDecoder.decode(url, "UTF-8")), activity).toggle()
            }
            url.startsWith("x-data://") -> {
                view.onPause()
                val sheet = LinkInfoBottomSheet()
                sheet.url = url
                // The article name is the detail flow's current value at the moment of the tap.
                sheet.nameArticleFrom = activity.viewModelLazy.value.detailFlow.value.name
                sheet.parentHolder = LinkPreviewHost(activity)
                sheet.show(activity.supportFragmentManager, DetailActivity.LINK_SHEET_TAG)
            }
            url.startsWith("http://") || url.startsWith("https://") ->
                EventBus.getDefault().post(EventClickUrl(LinkType.InWebView, url))
            else -> openOutside(activity, url)
        }
        // Every branch returns true, so the WebView never navigates by itself; each link leaves
        // only through the branches above.
        return true
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        // Returning null lets the WebView load any other url in its usual way.
        if (!url.startsWith("file:///android_asset/m/")) return null
        return try {
            val file = EncryptedFileContainer(url)
            WebResourceResponse(file.getMimeType(), null, file.openDecrypted())
        } catch (e: Exception) {
            // Any failure to open or decrypt is logged and answered with null, the same as for a
            // url that is not served here.
            Logger.logError("DetailWebViewClient", e) { "No asset for $url" }
            null
        }
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        fragment.setLoading(true)
    }

    /**
     * Only a missing app is caught and logged; the tap then does nothing.
     */
    private fun openOutside(activity: DetailActivity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Logger.logError("DetailWebViewClient", e) { "No app for $url" }
        }
    }
}
