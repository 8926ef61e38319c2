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
 * Every callback sends a local "WEBVIEW_EVENT" broadcast carrying activity.c, the event type and
 * the url. Page start and finish also update the activity's views.
 */
class WebViewEventClient(private val activity: FinestWebViewActivity) : WebViewClient() {
    override fun onLoadResource(view: WebView, url: String) {
        LocalBroadcastManager
            .getInstance(activity)
            .sendBroadcast(
                Intent("WEBVIEW_EVENT")
                    .putExtra("EXTRA_KEY", activity.c)
                    .putExtra("EXTRA_TYPE", WebViewEventType.LOAD_RESOURCE)
                    .putExtra("EXTRA_URL", url)
            )
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        LocalBroadcastManager
            .getInstance(activity)
            .sendBroadcast(
                Intent("WEBVIEW_EVENT")
                    .putExtra("EXTRA_KEY", activity.c)
                    .putExtra("EXTRA_TYPE", WebViewEventType.PAGE_COMMIT_VISIBLE)
                    .putExtra("EXTRA_URL", url)
            )
    }

    override fun onPageFinished(view: WebView, url: String) {
        LocalBroadcastManager
            .getInstance(activity)
            .sendBroadcast(
                Intent("WEBVIEW_EVENT")
                    .putExtra("EXTRA_KEY", activity.c)
                    .putExtra("EXTRA_TYPE", WebViewEventType.PAGE_FINISHED)
                    .putExtra("EXTRA_URL", url)
            )

        // The page title is copied only when E_3 is set.
        if (activity.E_3) {
            activity.v0!!.text = view.title
        }
        // Show only the host; fall back to the full url if it cannot be parsed
        var domain = url
        try {
            domain = URL(url).host
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        activity.w0!!.text = domain

        activity.k()

        // With no history in either direction, both buttons are hidden whatever o and q say.
        if (!view.canGoBack() && !view.canGoForward()) {
            activity.y0!!.visibility = View.GONE
            activity.z0!!.visibility = View.GONE
        } else {
            activity.y0!!.visibility = if (activity.o) View.VISIBLE else View.GONE
            activity.z0!!.visibility = if (activity.q) View.VISIBLE else View.GONE
            // When d is set the roles swap, so y0 follows forward history and z0 follows back
            // history. p and r disable their button even when history exists.
            activity.y0!!.isEnabled = !activity.p &&
                    (if (activity.d) view.canGoForward() else view.canGoBack())
            activity.z0!!.isEnabled = !activity.r &&
                    (if (activity.d) view.canGoBack() else view.canGoForward())
        }
    }

    override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
        LocalBroadcastManager
            .getInstance(activity)
            .sendBroadcast(
                Intent("WEBVIEW_EVENT")
                    .putExtra("EXTRA_KEY", activity.c)
                    .putExtra("EXTRA_TYPE", WebViewEventType.PAGE_STARTED)
                    .putExtra("EXTRA_URL", url)
            )

        // PDF files are shown through the Google Docs viewer
        if (!url.contains("docs.google.com") && url.endsWith(".pdf")) {
            // The viewer url itself ends with ".pdf", so the docs.google.com check keeps it from
            // being wrapped again when it starts loading.
            activity.C0!!.loadUrl("https://docs.google.com/gview?embedded=true&url=${Uri.encode(url)}")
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
