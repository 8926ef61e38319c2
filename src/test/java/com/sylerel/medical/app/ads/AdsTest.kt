/*
 * Tests the app's ads from start to finish through AppHost: the consent and privacy dialogs on
 * first start, the banner, the cross-promo banner when ads get no fill, interstitials before
 * terms, the rewarded dialog and the daily award. Shown ads are counted from log lines of one tag,
 * and remote settings and system properties set up each case and are cleared afterwards.
 */
package com.sylerel.medical.app.ads

import app.ads.rewarded.RewardedAdDialog
import app.host.AppHost
import app.host.withRemoteConfig
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Counts messages of that tag starting with the kind, such as "interstitial ad"; ShadowLog
     * keeps them for the current test only.
     */
    private fun shownAds(kind: String) = ShadowLog.getLogsForTag("AdMob").count { it.msg.startsWith("$kind ad") }

    @Test
    fun firstStartAsksConsentThenPrivacyOnceAndShowsTheBanner() {
        val host = AppHost().launch()
        assertTrue(host.texts().toString(), "alertTitle: Ads in this app" in host.texts())
        host.tap("Non-personalised ads")
        assertTrue(StaticData.isNonPersonalizedAds())
        assertTrue(host.texts().toString(), "alertTitle: Privacy policy" in host.texts())
        host.tap("Accept")
        // ": Ad" is a view without an id name whose whole text is Ad.
        assertTrue(host.texts().toString(), ": Ad" in host.texts())

        // The second launch is a restart: no dialog with a title appears, and the banner shows
        // straight away.
        val again = AppHost().launch().texts()
        assertFalse(again.toString(), again.any { it.startsWith("alertTitle: ") })
        assertTrue(again.toString(), ": Ad" in again)
    }

    @Test
    fun declinedPrivacyPolicyClosesTheAppAndIsAskedAgain() {
        val host = AppHost().launch().tap("Personalised ads")
        // The main activity is kept because current may change when the decline closes it.
        val main = host.current
        host.tap("Decline")
        assertTrue(main.isFinishing)

        val again = AppHost().launch().texts()
        assertTrue(again.toString(), "alertTitle: Privacy policy" in again)
        // The privacy policy is asked again, but the earlier ad consent stands.
        assertFalse(again.toString(), "alertTitle: Ads in this app" in again)
    }

    @Test
    fun withNoFillTheCrossPromoBannerShowsAndItsSaleOpensThePremiumScreen() {
        // The cross-promo list is written before launch, so it is in place when the app starts.
        File(app.filesDir, "crosspromo_links.json").writeText(
            """[{"id": 7, "adType": "BANNER", "bannerType": "TEXT", "uri": "premium/sale7", "text": "Premium on sale"}]"""
        )
        // Cleared in finally, so later tests get ads filled again.
        System.setProperty("ads.nofill", "1")
        try {
            val host = AppHost().launch().tap("Personalised ads").tap("Accept")
            assertTrue(host.texts().toString(), "crossPromoText: Premium on sale" in host.texts())
            assertTrue(host.texts().toString(), "sponsoredText: Sponsored" in host.texts())
            host.tap("crossPromoText")
            assertTrue(host.current is PremiumBayActivity)
            // The sale id is the last part of the banner's "premium/sale7" uri.
            assertEquals("sale7", host.current.intent.getStringExtra("saleid"))
        } finally {
            System.clearProperty("ads.nofill")
        }
    }

    @Test
    fun interstitialShowsBeforeATermOnceTheOpeningsAreReachedThenWaitsACycle() {
        // With no openings needed from install, the first term already reaches the interstitial.
        withRemoteConfig("""{"fullscreen_ads_count_from_install": 0}""") {
            val host = AppHost().launch().tap("Personalised ads").tap("Accept").tap("Anemia")
            assertEquals(1, shownAds("interstitial"))
            assertTrue(host.current is DetailActivity)

            host.back().tap("Asthma")
            // Still one: the second term shows no further interstitial within the same cycle.
            assertEquals(1, shownAds("interstitial"))
            assertTrue(host.current is DetailActivity)
        }
    }

    @Test
    fun rewardedDialogRunsTheRewardOfItsPlaceAfterTheAd() {
        val host = AppHost().launch().tap("Personalised ads").tap("Accept")
        val events = ArrayList<String>()
        // The callbacks record, in order: error, closed, rewarded, ad dismissed and dialog
        // dismissed.
        RewardedAdDialog.showRewardedDialog(
            host.current, AdsManager.Companion.Place.FulltextSearch,
            R.string.fulltext_search_alert_start_rewarded_for_fulltext_search_msg,
            R.string.alert_start_rewarded_for_export_import_title,
            { events += "error $it" }, { events += "closed" }, { events += "rewarded" },
            { events += "ad dismissed" }, { events += "dialog dismissed" }
        )
        // settle shows the dialog first; button1 is the id name of an AlertDialog's positive
        // button.
        host.settle().tap("button1")
        assertEquals(1, shownAds("rewarded"))
        // The reward comes before both dismissals, and neither error nor closed is called.
        assertEquals(listOf("rewarded", "ad dismissed", "dialog dismissed"), events)
    }

    @Test
    fun dailyAwardPaysForAFeatureAndTooFewPointsAreSaid() {
        // The nested JSON gives 5 points for entering and prices by feature number: 3 for 1 and 2,
        // 5 for 3, 10 for 10.
        withRemoteConfig("""{"reward_by_enter_app_config": "{\"rewardForEntry\":5,\"prices\":{\"1\":3,\"2\":3,\"3\":5,\"10\":10}}"}""") {
            val host = AppHost().launch().tap("Personalised ads").tap("Accept")
            assertTrue(host.texts().toString(), "allAward: Your award: 5" in host.texts())
            // Feature 3 costs 5, so the award drops from 5 to 0.
            host.tap("printPdfButton")
            assertTrue(PreferencesHelper.featureIsActivated(3))
            assertEquals(0, PreferencesHelper.award)
            host.tap("fullsearchButton")
            // Feature 10 costs 10 points, more than the 0 left, so it stays locked.
            assertFalse(PreferencesHelper.featureIsActivated(10))
        }
    }
}
