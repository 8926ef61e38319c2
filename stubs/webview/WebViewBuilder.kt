// Stand-in for FinestWebView's Builder (com.thefinestartist:finestwebview), not served by any registry.
package webview

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.devanna.utils.FinestWebViewActivity
import webviewevent.WebViewEventType

/**
 * Opens a url in FinestWebViewActivity and hands that page's events to the listeners.
 */
class WebViewBuilder(val activity: Activity) {
    val listeners: MutableList<WebViewListener> = ArrayList()
    private var dark = false
    private val key = System.identityHashCode(this)

    fun darkTheme(dark: Boolean): WebViewBuilder {
        this.dark = dark
        return this
    }

    fun show(url: String) {
        if (listeners.isNotEmpty()) {
            LocalBroadcastManager.getInstance(activity)
                .registerReceiver(EventReceiver(), IntentFilter("WEBVIEW_EVENT"))
        }
        // Only the key, url and dark flag reach the activity in this stub, while the library's
        // Builder also passes its many toolbar, menu and display settings.
        val intent = Intent(activity, FinestWebViewActivity::class.java)
        intent.putExtra(FinestWebViewActivity.EXTRA_KEY, key)
        intent.putExtra(FinestWebViewActivity.EXTRA_URL, url)
        intent.putExtra(FinestWebViewActivity.EXTRA_DARK, dark)
        activity.startActivity(intent)
    }

    private inner class EventReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getIntExtra("EXTRA_KEY", -1) != key) return
            val url = intent.getStringExtra("EXTRA_URL") ?: ""
            for (listener in listeners.toList()) {
                when (intent.getSerializableExtra("EXTRA_TYPE") as WebViewEventType?) {
                    WebViewEventType.PAGE_STARTED -> listener.onPageStarted(url)
                    WebViewEventType.PAGE_FINISHED -> listener.onPageFinished(url)
                    WebViewEventType.LOAD_RESOURCE -> listener.onLoadResource(url)
                    WebViewEventType.PAGE_COMMIT_VISIBLE -> listener.onPageCommitVisible(url)
                    null -> Unit
                }
            }
        }
    }
}
