/*
 * After each page load, sends the old and sale prices to the page's two-argument setPrice,
 * preceded by setError when an error message is present.
 */
package app.premium

import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader

class SalePriceWebViewClient(
    assetLoader: WebViewAssetLoader,
    error: String?,
    oldPrice: String,
    salePrice: String,
) : BaseWebViewClient(assetLoader) {
    private val error: String? = error
    private val oldPrice: String = oldPrice
    private val salePrice: String = salePrice
    public override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // With no error and prices 10 and 5, the script is setPrice('10', '5');. Single quotes are
        // removed from every value.
        val t =
            (if (error == null || error.length == 0) "" else "setError('" + error.replace("'", "") + "');\n") + "setPrice('" + oldPrice.replace(
                "'",
                ""
            ) + "', '" + salePrice.replace("'", "") + "');"
        view?.evaluateJavascript(t, null)
    }
}
