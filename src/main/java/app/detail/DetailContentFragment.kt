/*
 * Shows one term from the activity's DetailViewModel. onCreate picks the sponsored links,
 * onCreateView builds the layout and configures the WebView, and onViewCreated collects detailFlow
 * into that WebView. Views found in onCreateView are lateinit and stay unset when the error layout
 * is used, so later code checks them or tolerates a null webView. The WebView outlives the
 * destruction of its view and is destroyed either in onDestroy or when a newly created view
 * replaces it. setLoading swaps the progress and scroll containers with fades.
 */
package app.detail

import com.sylerel.medical.app.application.MyApplication
import androidx.lifecycle.lifecycleScope
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * Shows one term's HTML content in a WebView. Up to two sponsored links sit under it, with a
 * feedback link below. The fragment handles all three clicks itself.
 */
class DetailContentFragment : androidx.fragment.app.Fragment(), android.view.View.OnClickListener {
    /**
     * setLoading swaps this and the scroll container; both are set only by a successful
     * onCreateView.
     */
    private lateinit var m_progressContainer: android.view.View
    private lateinit var m_scrollContainer: androidx.core.widget.NestedScrollView
    /**
     * The last state setLoading applied, starting at false; a call with the same value returns
     * early.
     */
    private var loading = false
    /**
     * Non-null only after a complete WebView setup, and null with the error layout and after
     * onDestroy.
     */
    private var webView: android.webkit.WebView? = null
    /**
     * Chosen in onCreate, and null when ads are disabled, links are switched off or no link was
     * picked.
     */
    private var topLink: com.sylerel.medical.app.data.models.Link? = null
    private var bottomLink: com.sylerel.medical.app.data.models.Link? = null
    /**
     * Left unset when onCreateView falls back to the error layout.
     */
    private lateinit var textUnderDefinition: android.widget.TextView
    private lateinit var textUnderDefinitionUnder: android.widget.TextView
    private lateinit var textFeedback: android.widget.TextView
    /**
     * Scoped to the activity, so this fragment shares one DetailViewModel with anything else in
     * the same activity.
     */
    private val viewModel: app.detail.DetailViewModel by lazy {
        // The first access must happen while the fragment is attached, because requireActivity
        // throws otherwise.
        androidx.lifecycle.ViewModelProvider(requireActivity())[app.detail.DetailViewModel::class.java]
    }

    // Compresses a bitmap so the web view client can serve it as a response body
    fun bitmapToStream(
        bitmap: android.graphics.Bitmap,
        format: android.graphics.Bitmap.CompressFormat
    ): java.io.ByteArrayInputStream {
        val baos = java.io.ByteArrayOutputStream()
        // Quality is 80 for lossy formats. Bitmap.compress ignores quality for PNG.
        bitmap.compress(format, 80, baos)
        // The compressed bytes are copied out of baos, and the returned stream reads that copy
        // from memory.
        val bitmapdata = baos.toByteArray()
        return java.io.ByteArrayInputStream(bitmapdata)
    }

    /**
     * true fades the progress container out to GONE and shows the scroll container; false reverses
     * this and makes the scroll container INVISIBLE, so it keeps its layout space.
     */
    fun setLoading(loading: Boolean) {
        // Checking activity first stops requireActivity from throwing when the fragment is
        // detached.
        if (activity == null || requireActivity().isFinishing) return
        // Repeating the current state does nothing, so animations never restart.
        if (this.loading == loading) {
            app.util.Logger.isLoggable(android.util.Log.DEBUG)
            return
        }
        // Stored before the animations start, so a repeated call during the fades still returns
        // early.
        this.loading = loading
        if (loading) {
            // Each animation matches the visibility set just below it: the view that becomes
            // hidden fades out and the one that becomes visible fades in.
            m_progressContainer.startAnimation(
                android.view.animation.AnimationUtils.loadAnimation(
                    activity,
                    android.R.anim.fade_out
                )
            )
            m_scrollContainer.startAnimation(
                android.view.animation.AnimationUtils.loadAnimation(
                    activity,
                    android.R.anim.fade_in
                )
            )
            m_progressContainer.visibility = android.view.View.GONE
            m_scrollContainer.visibility = android.view.View.VISIBLE
        } else {
            m_progressContainer.startAnimation(
                android.view.animation.AnimationUtils.loadAnimation(
                    activity,
                    android.R.anim.fade_in
                )
            )
            m_scrollContainer.startAnimation(
                android.view.animation.AnimationUtils.loadAnimation(
                    activity,
                    android.R.anim.fade_out
                )
            )
            m_progressContainer.visibility = android.view.View.VISIBLE
            m_scrollContainer.visibility = android.view.View.INVISIBLE
        }
    }

    /**
     * Dispatches by view id, and clicks from any other view have no effect.
     */
    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.feedBackText -> {
                // A detached fragment has no Activity to send from, so the click is ignored. The
                // subject is "lang/name", for example "en/Aorta".
                val act = activity ?: return
                // detailFlow.value is read at click time, so the subject names the term that is
                // currently shown.
                app.emails.EmailSender.sendEmail(
                    act,
                    getString(R.string.emailSupport),
                    getString(R.string.app_name),
                    app.strings.StringUtils.concat(
                        com.sylerel.medical.app.data.models.StaticData.lang,
                        "/",
                        viewModel.detailFlow.value.name
                    ),
                    getString(R.string.changeEmail)
                )
            }

            R.id.textUnderDefinition -> {
                // A null link gives the text view no target, so the click is ignored.
                val link = topLink
                if (link != null) {
                    // The link is dismissed before the browser starts. Dismissal still happens if
                    // startActivity throws ActivityNotFoundException.
                    app.util.LinkPicker.dismissLink(
                        requireContext(),
                        link
                    )
                    val intent =
                        android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link.getUrl()))
                    startActivity(intent)
                }
            }

            // The same steps as for the top link, applied to bottomLink.
            R.id.textUnderDefinitionUnder -> {
                val link = bottomLink
                if (link != null) {
                    app.util.LinkPicker.dismissLink(
                        requireContext(),
                        link
                    )
                    val intent =
                        android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link.getUrl()))
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Links are picked once per fragment instance, in onCreate rather than onCreateView.
     * Recreating the view keeps the same pair.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // With ads disabled, both links stay null, and onCreateView hides the whole sponsored
        // area.
        if (!com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper.isAdsDisabled(requireContext())) {
            if (com.sylerel.medical.app.application.MyApplication.instance.getSettings().showLinksInDetailView) {
                // The link above the feedback text is picked at MEDIUM priority and the one below
                // at LOW.
                topLink = app.util.LinkPicker.pickLink(
                    com.sylerel.medical.app.data.models.Link.PRIORITY.MEDIUM,
                    null
                )
                if (app.util.Logger.isLoggable(android.util.Log.INFO)) {
                    topLink?.getDefinition()
                }
                // Must run after topLink is set, because topLink is passed into this pick.
                bottomLink =
                    app.util.LinkPicker.pickLink(com.sylerel.medical.app.data.models.Link.PRIORITY.LOW, topLink)
                if (app.util.Logger.isLoggable(android.util.Log.INFO)) {
                    bottomLink?.getDefinition()
                }
            }
        }
        // Runs on every fragment creation, including recreation after a configuration change.
        com.sylerel.medical.app.utils.analytics.TrackerUtils.trackerScreen(getString(R.string.detailsScreenView))
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View {
        // If inflation or WebView setup throws, the error layout is returned instead, and webView
        // stays null.
        try {
            // With attachToRoot false, the fragment manager adds the returned view to container.
            val v = inflater.inflate(R.layout.detailscreen_fragment, container, false)
            m_progressContainer = v.findViewById(R.id.progressContainer)
            m_scrollContainer = v.findViewById(R.id.scrollView)
            // loading starts false, so this call returns early. The initial visibility comes from
            // the layout.
            setLoading(false)
            textUnderDefinition = v.findViewById(R.id.textUnderDefinition)
            textUnderDefinitionUnder = v.findViewById(R.id.textUnderDefinitionUnder)
            textFeedback = v.findViewById(R.id.feedBackText)
            // One listener serves all three views, and onClick tells them apart by id.
            textUnderDefinition.setOnClickListener(this)
            textUnderDefinitionUnder.setOnClickListener(this)
            textFeedback.setOnClickListener(this)
            // The string resource holds HTML markup, rendered in compact mode.
            textFeedback.text = androidx.core.text.HtmlCompat.fromHtml(
                getString(R.string.did_you_find_a_mistake_email_us_for_a_quick_fix),
                androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            // The sponsored frame is hidden only when neither link exists.
            if (topLink == null && bottomLink == null) {
                v.findViewById<android.view.View>(R.id.linearLayout7).visibility = android.view.View.GONE
                v.findViewById<android.view.View>(R.id.sponsoredTextUnderFrame).visibility =
                    android.view.View.GONE
                textUnderDefinition.visibility = android.view.View.GONE
                textUnderDefinitionUnder.visibility = android.view.View.GONE
            }
            if (topLink != null) {
                // The definition is HTML with a bold localized label appended, as in definition +
                // " (<b>label</b>)".
                textUnderDefinition.text = android.text.Html.fromHtml(
                    topLink!!.getDefinition() + String.format(
                        " (<b>%s</b>)",
                        getString(R.string.ads)
                    )
                )
            }
            if (bottomLink != null) {
                textUnderDefinitionUnder.text = android.text.Html.fromHtml(
                    bottomLink!!.getDefinition() + String.format(
                        " (<b>%s</b>)",
                        getString(R.string.ads)
                    )
                )
            }
            // If the layout lacks this id, wv is null and the next call throws into the catch
            // below.
            val wv = v.findViewById<android.webkit.WebView>(R.id.webViewContainer)
            // Clears history, form data and disk cache, so nothing from earlier pages remains in
            // this WebView.
            wv.clearHistory()
            wv.clearFormData()
            wv.clearCache(true)
            val tv = android.util.TypedValue()
            // Uses the theme's background instead of WebView's default white. resolveRefs=true
            // puts the color itself in tv.data.
            requireContext().theme.resolveAttribute(android.R.attr.colorBackground, tv, true)
            wv.setBackgroundColor(tv.data)
            wv.webViewClient = app.detail.DetailWebViewClient(this)
            val settings = wv.settings
            // The font size is read once for each view creation, so a later change to
            // StaticData.fontSize appears only in a newly created view.
            settings.defaultFontSize = com.sylerel.medical.app.data.models.StaticData.fontSize
            settings.defaultTextEncodingName = "utf-8"
            // Network loads stay allowed, so remote resources referenced by the content can load
            // alongside asset files.
            settings.blockNetworkLoads = false
            // Scripts inside the loaded content run.
            settings.javaScriptEnabled = true
            // Assigned last, so webView is non-null only after the whole setup succeeded. A view
            // made again replaces the earlier one, which is destroyed first.
            webView?.destroy()
            webView = wv
            return v
        } catch (e: Throwable) {
            // The error is logged before the fallback layout is built; if that inflation throws as
            // well, the exception leaves onCreateView.
            app.util.Logger.e("DetailFragment", e) { "Inflate failed" }
            val vErr = inflater.inflate(R.layout.detailscreen_fragment_inflate_error, container, false)
            // LanguageIds.errorText turns the throwable into the text shown to the user.
            vErr.findViewById<android.widget.TextView>(R.id.textview_error).text =
                app.premium.LanguageIds.errorText(e)
            return vErr
        }
    }

    /**
     * Destroyed in onDestroy, not onDestroyView. Clearing the field afterwards prevents a second
     * destroy.
     */
    override fun onDestroy() {
        if (webView != null) {
            webView!!.destroy()
        }
        webView = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        app.util.Logger.isLoggable(android.util.Log.DEBUG)
        // The error layout leaves these unset.
        if (::textUnderDefinition.isInitialized) textUnderDefinition.setOnClickListener(null)
        if (::textUnderDefinitionUnder.isInitialized) textUnderDefinitionUnder.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection stops with the view lifecycle. StateFlow replays the current Detail at once.
        // Empty details, such as the initial Detail(), are skipped.
        viewLifecycleOwner.lifecycleScope.launch {
            // Any Exception during collection ends it for this view and is logged. The
            // CancellationException raised when the view is destroyed is also an Exception and
            // ends up here.
            try {
                // The asset base URL lets relative references in the content resolve to files
                // under app assets.
                viewModel.detailFlow
                    .filter { !it.isEmpty }
                    .collect { d ->
                        webView?.loadDataWithBaseURL(
                            "file:///android_asset/",
                            d.content,
                            "text/html",
                            "UTF-8",
                            null
                        )
                        // logDebug's lambda is built, and the full content added to the message,
                        // only when DEBUG logging is on.
                        if (app.util.Logger.isLoggable(android.util.Log.DEBUG)) {
                            app.util.Logger.logDebug("DetailFragment") { "loading " + (d.content ?: "null") }
                        }
                    }
            } catch (e: Exception) {
                app.util.Logger.e("DetailFragment", e) { e.message ?: "" }
            }
        }
    }

}
