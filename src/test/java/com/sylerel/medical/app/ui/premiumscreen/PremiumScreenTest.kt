package com.sylerel.medical.app.ui.premiumscreen

import app.host.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PremiumScreenTest {
    @Test
    fun premiumScreenShowsItsOfferAndThatBillingIsUnavailable() {
        val host = AppHost().launch().tap("Personalised ads").tap("Accept").tap("closeButton").tap("Open menu").tap("Remove ads")
        assertTrue(host.current is PremiumBayActivity)
        val texts = host.texts()
        assertTrue(texts.toString(), "textBenefits: No ads, offline images and unlimited search." in texts)
        assertTrue(texts.toString(), "bayButton: Billing is not available" in texts)
    }
}
