/*
 * Checks the term page: its definition, history, favourites, term-link previews, watch-later links
 * and sponsored links. Screen state is read as "id: text" strings from AppHost.texts(), and each
 * action is confirmed through the drawer list it should reach.
 */
package com.sylerel.medical.app.ui.detailscreen

import android.view.View
import app.host.AppHost
import app.host.withRemoteConfig
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailScreenTest {
    /**
     * List titles without their prefix, e.g. "textTitle: Anemia" becomes "Anemia".
     */
    private fun rows(host: AppHost) = host.texts().filter { it.startsWith("textTitle: ") }.map { it.substringAfter(": ") }

    @Test
    fun termShowsItsDefinitionAndGoesIntoHistory() {
        val host = AppHost().launch().tap("Anemia")
        assertTrue(host.current is DetailActivity)
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("webViewContainer: ") && "hemoglobin" in it })

        host.back().tap("Open menu").tap("History")
        assertEquals(listOf("Anemia"), rows(host))
    }

    @Test
    fun favouriteStarsOfRowAndPagePersistIntoTheFavouritesList() {
        val host = AppHost().launch()
        // Stars a row from the list itself; Asthma is then starred from its page menu, so both
        // paths into favourites are covered.
        host.current.findViewById<View>(R.id.imageViewTitleList).performClick()
        host.settle().tap("Asthma")
        shadowOf(host.current).clickMenuItem(R.id.action_favorite)
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast())
        host.settle().back().tap("Open menu").tap("Favourites")
        assertEquals(listOf("Anemia", "Asthma"), rows(host))
    }

    @Test
    fun termLinkOpensThePreviewSheetAndItsButtonTheTerm() {
        val host = AppHost().launch().tap("Anemia").link("x-data://term/hemoglobin")
        assertTrue(host.texts().toString(), "textDefinition: The oxygen-carrying protein of red blood cells." in host.texts())

        DetailActivity.lastClickTime = 0 // a link opened by an earlier test in this JVM
        host.tap("buttonOpen")
        assertTrue(host.texts().toString(), "label: Hemoglobin" in host.texts())
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("webViewContainer: ") && "red blood cells" in it })
    }

    @Test
    fun videoCardAddsToWatchLaterWithAToastAndAWrongOneSaysSo() {
        val host = AppHost().launch().tap("Anemia")
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("webViewContainer: ") && "How anemia is found" in it })
        // The card's theme colours keep six digits, black's too.
        val page = shadowOf(host.find("webViewContainer") as android.webkit.WebView).lastLoadDataWithBaseURL.data
        // page holds the HTML last passed to loadDataWithBaseURL, so the colour is checked in the
        // generated markup rather than on a rendered page.
        assertTrue(page, "color: #000000;" in page)

        // The fun: path carries type, id and a plus-encoded title; the watch-later list later
        // shows it as an x-data video link with spaces.
        host.link("fun:read_later/video/1/How+anemia+is+found")
        assertEquals("Added to watch later", ShadowToast.getTextOfLatestToast())
        // Id 9 is expected to fail, and only the toast's opening words are checked.
        host.link("fun:read_later/video/9/Gone")
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Could not add to watch later"))

        host.back().tap("Open menu").tap("Watch later")
        assertEquals(listOf("x-data://video/1/How anemia is found"), rows(host))
    }

    @Test
    fun sponsoredLinksFromTheFallbackShowAndATappedOneGoes() {
        // The promo flag is on only inside this block; at first, two texts under the definition
        // carry "(ads)".
        withRemoteConfig("""{"feature_promo_links": "true"}""") {
            val host = AppHost().launch().tap("Anemia")
            assertEquals(host.texts().toString(), 2, host.texts().count { it.startsWith("textUnderDefinition") && "(ads)" in it })

            // After a sponsored link is tapped, the reopened term shows only one, so the tapped
            // link is not offered again.
            host.tap("textUnderDefinition").back().tap("Anemia")
            assertEquals(host.texts().toString(), 1, host.texts().count { it.startsWith("textUnderDefinition") && "(ads)" in it })
        }
    }
}
