/*
 * Robolectric tests that reach the premium purchase screen through the consent prompts and the
 * menu, then read its labels. The first expects the built-in offer text and a button saying
 * billing is unavailable. The second serves a pack from a local QA server and names it in remote
 * config. It then expects the pack's web page with a billing error, which its JavaScript link
 * closes.
 */
package com.sylerel.medical.app.ui.premiumscreen

import app.host.AppHost
import app.host.withRemoteConfig
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import qaserver.QaServer

@RunWith(RobolectricTestRunner::class)
class PremiumScreenTest {
    /**
     * Launches a new AppHost on each call, and the consent taps come before the menu taps.
     */
    private fun openPremium() =
        AppHost().launch().tap("Personalised ads").tap("Accept").tap("closeButton").tap("Open menu").tap("Remove ads")

    @Test
    fun premiumScreenShowsItsOfferAndThatBillingIsUnavailable() {
        val host = openPremium()
        assertTrue(host.current is PremiumBayActivity)
        val texts = host.texts()
        assertTrue(texts.toString(), "textBenefits: No ads, offline images and unlimited search." in texts)
        assertTrue(texts.toString(), "bayButton: Billing is not available" in texts)
    }

    @Test
    fun namedPackShowsItsPageWithTheBillingErrorAndItsCloseLinkClosesIt() {
        val server = QaServer.start(0, "src/main/content", "c2V0dGluZyBvbmU=", "c2V0dGluZyB0d28=")
        try {
            withRemoteConfig("""{"premium_bay_pack_url": "${server.url}premium_bay_pack.zip"}""") {
                val host = openPremium()
                val page = host.waitFor { texts -> texts.any { "script run: setError('" in it } }
                assertTrue(page.toString(), page.any { it.startsWith("webView: ") && "Do more with Premium" in it })
                host.link("javascript:AndroidInterface.closePage()")
                assertFalse(host.current is PremiumBayActivity)
            }
        } finally {
            // Placed in finally so the server stops even when an assertion fails.
            server.stop()
        }
    }
}
