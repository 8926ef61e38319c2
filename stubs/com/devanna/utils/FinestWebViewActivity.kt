// Stand-in for FinestWebView's FinestWebViewActivity (com.thefinestartist:finestwebview), not served by any registry.
package com.devanna.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.billing2.CallbackAdapter2
import webview.HideOnAnimationEndListener
import webview.WebViewEventClient

/**
 * A web page with a bar of close, back, forward, title, url and a menu of refresh, share, copy
 * link and open in another app. Field names are the ones the callers read.
 */
class FinestWebViewActivity : AppCompatActivity() {
    @JvmField var key = 0
    @JvmField var rtl = false
    @JvmField var showIconBack = true
    @JvmField var disableIconBack = false
    @JvmField var showIconForward = true
    @JvmField var disableIconForward = false
    @JvmField var updateTitleFromHtml = true
    @JvmField var titleView: TextView? = null
    @JvmField var urlView: TextView? = null
    @JvmField var backButton: View? = null
    @JvmField var forwardButton: View? = null
    @JvmField var webView: WebView? = null
    @JvmField var menuLayout: View? = null
    private var swipeRefresh: SwipeRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // Settings come only from the key, url and dark extras, while FinestWebView's activity
        // reads its whole serialized builder from the intent.
        key = intent.getIntExtra(EXTRA_KEY, 0)
        val dark = intent.getBooleanExtra(EXTRA_DARK, false)
        val foreground = if (dark) Color.WHITE else Color.BLACK

        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(if (dark) Color.DKGRAY else Color.LTGRAY)
        }
        bar.addView(barButton("✕", foreground) { finish() })
        backButton = barButton("‹", foreground) { if (rtl) webView!!.goForward() else webView!!.goBack() }
        forwardButton = barButton("›", foreground) { if (rtl) webView!!.goBack() else webView!!.goForward() }
        bar.addView(backButton)
        bar.addView(forwardButton)
        val titles = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        titleView = TextView(this).apply { setTextColor(foreground); maxLines = 1 }
        urlView = TextView(this).apply { setTextColor(foreground); maxLines = 1; textSize = 12f }
        titles.addView(titleView)
        titles.addView(urlView)
        bar.addView(titles, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(barButton("⋮", foreground) { menuLayout!!.visibility = if (menuLayout!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE })

        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewEventClient(this@FinestWebViewActivity)
        }
        swipeRefresh = SwipeRefreshLayout(this).apply {
            addView(webView)
            setOnRefreshListener(CallbackAdapter2(this@FinestWebViewActivity, 0))
        }

        val menu = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            visibility = View.GONE
        }
        menuLayout = menu
        menu.addView(menuItem("Refresh") { webView!!.reload() })
        menu.addView(menuItem("Share") {
            val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, webView!!.url)
            startActivity(Intent.createChooser(share, null))
        })
        menu.addView(menuItem("Copy link") {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("url", webView!!.url))
        })
        menu.addView(menuItem("Open with") { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webView!!.url))) })

        val content = FrameLayout(this)
        content.addView(swipeRefresh)
        content.addView(menu, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END))
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        val url = intent.getStringExtra(EXTRA_URL)
        if (url != null) webView!!.loadUrl(url)
    }

    /**
     * Lays out the title and url again after their texts changed; stops the refresh spinner.
     */
    fun requestCenterLayout() {
        swipeRefresh?.isRefreshing = false
        (titleView?.parent as View?)?.requestLayout()
    }

    private fun barButton(text: String, color: Int, action: () -> Unit) = Button(this).apply {
        this.text = text
        setTextColor(color)
        setBackgroundColor(Color.TRANSPARENT)
        setOnClickListener { action() }
    }

    private fun menuItem(text: String, action: () -> Unit) = TextView(this).apply {
        this.text = text
        setPadding(40, 30, 40, 30)
        setOnClickListener {
            action()
            val fade = AlphaAnimation(1f, 0f)
            fade.duration = 150
            fade.setAnimationListener(HideOnAnimationEndListener(this@FinestWebViewActivity))
            menuLayout!!.startAnimation(fade)
        }
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) webView!!.goBack() else super.onBackPressed()
    }

    companion object {
        const val EXTRA_KEY = "key"
        const val EXTRA_URL = "url"
        const val EXTRA_DARK = "dark"
    }
}
