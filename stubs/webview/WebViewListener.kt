// Stand-in for FinestWebView's WebViewListener (com.thefinestartist:finestwebview), not served by any registry.
package webview

/**
 * The library's listener also has progress, title and download callbacks.
 */
abstract class WebViewListener {
    open fun onPageStarted(url: String) {}
    open fun onPageFinished(url: String) {}
    open fun onLoadResource(url: String) {}
    open fun onPageCommitVisible(url: String) {}
}
