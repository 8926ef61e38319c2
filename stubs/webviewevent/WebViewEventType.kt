// Stand-in for FinestWebView's broadcast event type (com.thefinestartist:finestwebview), not served by any registry.
package webviewevent

/**
 * The library defines more event types.
 */
enum class WebViewEventType {
    PAGE_STARTED,
    PAGE_FINISHED,
    LOAD_RESOURCE,
    PAGE_COMMIT_VISIBLE
}
