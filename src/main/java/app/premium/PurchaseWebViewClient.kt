/*
 * After each page load, reports the purchase to page script, calling setPending when the purchase
 * is pending and setPurchase otherwise, each with the date and the order id.
 */
package app.premium

import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader

class PurchaseWebViewClient(
    assetLoader: WebViewAssetLoader,
    pending: Boolean,
    date: String,
    orderId: String
) : BaseWebViewClient(assetLoader) {
    private val date: String = date
    private val orderId: String = orderId
    private val pending: Boolean = pending
    public override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Single quotes are stripped from the order id. trimIndent drops the blank first and last
        // lines and the indentation, leaving one statement for evaluateJavascript.
        val purchase = this@PurchaseWebViewClient.pending.let {
            if (it)
                """
                    setPending('${date}', '${orderId.replace("'", "")}');
                """.trimIndent()
            else
                """
                   setPurchase('${date}', '${orderId.replace("'", "")}');  
                """.trimIndent()
        }
        view?.evaluateJavascript(purchase, null)
    }
}
