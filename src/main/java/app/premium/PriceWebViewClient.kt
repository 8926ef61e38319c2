/*
 * After each page load, sends the price to the page's setPrice script function, preceded by
 * setError when an error message is present.
 */
package app.premium

import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader

class PriceWebViewClient(
    assetLoader: WebViewAssetLoader,
    error: String?,
    price: String,
) : BaseWebViewClient(assetLoader) {
    private val error: String? = error
    private val price: String = price
    public override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Single quotes are removed from both values so each stays inside its quoted argument. For
        // error x and price 9, the script is setError('x'); then a newline, then setPrice('9');.
        val t =
            (if (error == null || error.length == 0) "" else "setError('" + error.replace("'", "") + "');\n") +
                "setPrice('" + price.replace("'", "") + "');"
        view?.evaluateJavascript(t, null)
    }
}
