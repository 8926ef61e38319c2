/*
 * Drives the About screen and the in-app web view under Robolectric: each test launches the app
 * through AppHost, taps by label or view id, then checks the visible texts or the intent the
 * application started. The last test takes the web view client from the shown activity and calls
 * it directly, so link routing is checked without loading pages.
 */
package com.sylerel.medical.app.ui.aboutscreen

import android.content.Intent
import app.host.AppHost
import com.devanna.utils.FinestWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutScreenTest {
    /**
     * Application whose shadow queues started activities; nextStartedActivity takes them off one
     * at a time.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aboutShowsPrivacyAndLicencePagesAndLinksToTheStore() {
        val host = AppHost().launch().tap("Open menu").tap("About").tap("Privacy policy")
        assertTrue(host.texts().toString(), host.texts().any { "stored only on your device" in it })
        host.back().tap("Open source licences")
        assertTrue(host.texts().toString(), host.texts().any { "Apache License" in it })

        host.back().find("Rate the app")!!.performClick()
        assertEquals("play.google.com", shadowOf(app).nextStartedActivity.data!!.host)
    }

    @Test
    fun outsideLinkOfATermOpensTheWebViewWithThePage() {
        val host = AppHost().launch().tap("action_search").type("search_src_text", "hypert").tap("Hypertension")
            .link("x-data://web/who-hypertension").tap("buttonOpen")
        assertTrue(host.current is FinestWebViewActivity)
        assertTrue(host.texts().toString(), ": www.who.int" in host.texts())
    }

    @Test
    fun webViewSendsPhoneMailAndVideoLinksToOtherAppsAndPdfsToTheViewer() {
        val host = AppHost().launch().tap("Open menu").tap("About").tap("Privacy policy")
        val view = (host.current as FinestWebViewActivity).webView!!
        val client = shadowOf(view).webViewClient
        // Gives the started intent when the client takes the URL over, or null when the client
        // leaves loading to the web view; each hit consumes one queued intent.
        fun follow(url: String): Intent? = if (client.shouldOverrideUrlLoading(view, url)) shadowOf(app).nextStartedActivity else null

        assertEquals("tel:112", follow("tel:112")!!.dataString)
        val mail = follow("mailto:help@example.com?subject=Hi")!!
        assertEquals(Intent.ACTION_SEND to "help@example.com", mail.action to mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals("video/*", follow("https://example.com/a.mp4")!!.type)
        assertEquals(null, follow("https://example.com/page"))

        // A page starting on a PDF makes the client reload it through an external viewer URL, with
        // the original URL percent-encoded as its url parameter.
        client.onPageStarted(view, "https://example.com/a.pdf", null)
        assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fexample.com%2Fa.pdf", shadowOf(view).lastLoadedUrl)

        // With no app for the link, nothing opens and the page stays.
        shadowOf(app).checkActivities(true)
        assertEquals(null, follow("tel:112"))
    }
}
