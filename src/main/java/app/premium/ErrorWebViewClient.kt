/*
 * After each page load, passes the error message to the page's setError script function, with
 * single quotes removed so the text stays inside the quoted argument; a null or empty error skips
 * the call.
 */
package app.premium

import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader

class ErrorWebViewClient(assetLoader: WebViewAssetLoader, error: String?) :
    BaseWebViewClient(assetLoader) {
    private val error: String? = error
    public override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (error != null && error.length != 0) {
            val concat = "setError('" + error.replace("'", "") + "');"
            view?.evaluateJavascript(concat, null)
        }
    }
}
