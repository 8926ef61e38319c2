/*
 * Routes every WebView resource request through the asset loader given at construction.
 */
package app.premium

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader

/** Serves the premium pages from the local pack through [assetLoader]. */
open class BaseWebViewClient(private val assetLoader: WebViewAssetLoader) : WebViewClient() {
    /**
     * The loader returns null for URLs that no path handler matches, and a null return lets the
     * WebView fetch them normally.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        assetLoader.shouldInterceptRequest(request.url)
}
