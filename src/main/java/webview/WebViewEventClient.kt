package webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.devanna.utils.FinestWebViewActivity
import webviewevent.WebViewEventType
import java.net.MalformedURLException
import java.net.URL

/**
 * Every callback sends a local "WEBVIEW_EVENT" broadcast carrying activity.key, the event type and
 * the url. Page start and finish also update the activity's views.
 */
class WebViewEventClient(private val activity: FinestWebViewActivity) : WebViewClient() {
    override fun onLoadResource(view: WebView, url: String) {
        LocalBroadcastManager
            .getInstance(activity)
            .sendBroadcast(
                Intent("WEBVIEW_EVENT")
                    .putExtra("EXTRA_KEY", activity.key)
                    .putExtra("EXTRA_TYPE", WebViewEventType.LOAD_RESOURCE)
                    .putExtra("EXTRA_URL", url)
            )
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        LocalBroadcastManager
            .getInstance(activity)
            .sendBroadcast(
                Intent("WEBVIEW_EVENT")
                    .putExtra("EXTRA_KEY", activity.key)
                    .putExtra("EXTRA_TYPE", WebViewEventType.PAGE_COMMIT_VISIBLE)
                    .putExtra("EXTRA_URL", url)
            )
    }

    override fun onPageFinished(view: WebView, url: String) {
        LocalBroadcastManager
            .getInstance(activity)
            .sendBroadcast(
                Intent("WEBVIEW_EVENT")
                    .putExtra("EXTRA_KEY", activity.key)
                    .putExtra("EXTRA_TYPE", WebViewEventType.PAGE_FINISHED)
                    .putExtra("EXTRA_URL", url)
            )

        // The page title is copied only when updateTitleFromHtml is set.
        if (activity.updateTitleFromHtml) {
            activity.titleView!!.text = view.title
        }
        // Show only the host; fall back to the full url if it cannot be parsed
        var domain = url
        try {
            domain = URL(url).host
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        activity.urlView!!.text = domain

        activity.requestCenterLayout()

        // With no history in either direction, both buttons are hidden whatever showIconBack and showIconForward say.
        if (!view.canGoBack() && !view.canGoForward()) {
            activity.backButton!!.visibility = View.GONE
            activity.forwardButton!!.visibility = View.GONE
        } else {
            activity.backButton!!.visibility = if (activity.showIconBack) View.VISIBLE else View.GONE
            activity.forwardButton!!.visibility = if (activity.showIconForward) View.VISIBLE else View.GONE
            // When rtl is set the roles swap, so backButton follows forward history and forwardButton follows back
            // history. disableIconBack and disableIconForward disable their button even when history exists.
            activity.backButton!!.isEnabled = !activity.disableIconBack &&
                    (if (activity.rtl) view.canGoForward() else view.canGoBack())
            activity.forwardButton!!.isEnabled = !activity.disableIconForward &&
                    (if (activity.rtl) view.canGoBack() else view.canGoForward())
        }
    }

    override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
        LocalBroadcastManager
            .getInstance(activity)
            .sendBroadcast(
                Intent("WEBVIEW_EVENT")
                    .putExtra("EXTRA_KEY", activity.key)
                    .putExtra("EXTRA_TYPE", WebViewEventType.PAGE_STARTED)
                    .putExtra("EXTRA_URL", url)
            )

        // PDF files are shown through the Google Docs viewer
        if (!url.contains("docs.google.com") && url.endsWith(".pdf")) {
            // The viewer url itself ends with ".pdf", so the docs.google.com check keeps it from
            // being wrapped again when it starts loading.
            activity.webView!!.loadUrl("https://docs.google.com/gview?embedded=true&url=${Uri.encode(url)}")
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Returning true stops the WebView from loading the url itself; these links open in
        // another app instead.
        return if (url.endsWith(".mp4")) {
            val videoIntent =
                Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(Uri.parse(url), "video/*")
                    // The new-task flag lets startActivity run from view.context even when that
                    // context is not an Activity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

            try { view.context.startActivity(videoIntent) } catch (e: ActivityNotFoundException) {}
            true
        } else if (url.startsWith("tel:") || url.startsWith("sms:") ||
            url.startsWith("smsto:") || url.startsWith("mms:") ||
            url.startsWith("mmsto:")) {
            val smsIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

            try { view.context.startActivity(smsIntent) } catch (e: ActivityNotFoundException) {}
            true
        } else if (url.startsWith("mailto:")) {
            val mailTo = MailTo.parse(url)

            val intent =
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/html"
                    // EXTRA_EMAIL and EXTRA_CC take string arrays, so the single addresses are wrapped in one.
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                    putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                    putExtra(Intent.EXTRA_CC, arrayOf(mailTo.cc))
                    putExtra(Intent.EXTRA_TEXT, mailTo.body)
                }

            try { activity.startActivity(intent) } catch (e: ActivityNotFoundException) {}
            true
        } else {
            // Every other url gets the default handling.
            super.shouldOverrideUrlLoading(view, url)
        }
    }
}
