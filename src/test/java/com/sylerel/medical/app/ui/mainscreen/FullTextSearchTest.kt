/*
 * Checks full-text search over definitions: the installed index, the name and full-text chips,
 * spelling correction, the free uses counted from install, the rewarded ad that unlocks a session,
 * and retrying a failed index copy. Settings come from remote config inside withRemoteConfig
 * blocks, and the free-use count and session flag are read back from PreferencesHelper. The chip's
 * label shows its state, such as "Full text - 1" or "Index download failed".
 */
package com.sylerel.medical.app.ui.mainscreen

import app.host.AppHost
import app.host.withRemoteConfig
import app.database.fts.RefContentDbHelper
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullTextSearchTest {
    private fun rows(host: AppHost) = host.texts().filter { it.startsWith("textTitle: ") }.map { it.substringAfter(": ") }

    /** The first start's consent, privacy policy and first award. */
    private fun start() = AppHost().launch().tap("Personalised ads").tap("Accept").tap("closeButton")

    @Test
    fun installedFullTextFindsTheTermsWhoseDefinitionsHoldTheWordAndTheChipTurnsItOff() {
        val host = start().tap("action_search").type("search_src_text", "fever")
        assertTrue(host.texts().toString(), "filterFulltext: Full text - 3" in host.texts())
        assertTrue(rows(host).toString(), rows(host).containsAll(listOf("Influenza", "Meningitis")))
        // Tapping the chip turns full text off, and "fever" then matches no name.
        host.tap("filterFulltext")
        assertEquals(listOf<String>(), rows(host))
    }

    @Test
    fun misspeltFullTextWordIsCorrectedWhenSpellcheckIsOn() {
        // Spellcheck is on for all languages only inside this block.
        withRemoteConfig("""{"config_spellcheck": "{\"langs\":{\"all\":{\"isEnabled\":true}}}"}""") {
            val host = start().tap("action_search").type("search_src_text", "fevr")
            assertTrue(rows(host).toString(), "Influenza" in rows(host))
        }
    }

    @Test
    fun aWordWithNoCorrectionIsStillFoundAndWithoutTheNameChipEveryWordIsLookedForInDefinitions() {
        withRemoteConfig("""{"config_spellcheck": "{\"langs\":{\"all\":{\"isEnabled\":true,\"maxScore\":0}}}"}""") {
            // "insul" is no word of the index, so it has no correction.
            val host = start().tap("action_search").type("search_src_text", "insul")
            assertTrue(rows(host).toString(), "Insulin" in rows(host))
            // "migraine" stands only in a term's name.
            host.tap("filterName").type("search_src_text", "pancreas migraine")
            // With the name chip off, only definitions are searched: "pancreas" still gives
            // Insulin, while Migraine drops out.
            assertTrue(rows(host).toString(), "Insulin" in rows(host) && "Migraine" !in rows(host))
        }
    }

    @Test
    fun withoutFreeUsesTheChipOffersTheRewardedAdWhichTurnsFullTextOn() {
        // A count of 0 leaves no free uses from install, so full text waits for the ad.
        withRemoteConfig("""{"fulltext_active_count_from_install": 0}""") {
            // The first start installs the index and offers the ad at once; the offer is closed.
            AppHost().launch().tap("tv_close").tap("Personalised ads").tap("Accept").tap("closeButton")
            // Second launch: with no free use and no ad watched, "fever" finds nothing.
            val host = AppHost().launch().tap("action_search").type("search_src_text", "fever")
            assertEquals(listOf<String>(), rows(host))
            host.tap("filterFulltext")
            assertTrue(host.texts().toString(), "message: Watch a short video to unlock full-text search for this session." in host.texts())
            // button1 is the dialog's positive button; after it, the session flag is set and the
            // same query finds Influenza.
            host.tap("button1")
            assertTrue(PreferencesHelper.isFulltextSearchActive())
            assertTrue(rows(host).toString(), "Influenza" in rows(host))
        }
    }

    @Test
    fun theFirstFullTextSearchOfASessionSpendsAFreeUseWhichTheNextStartReads() {
        // One free use: the chip shows it, and the first full-text search spends it and unlocks
        // this session.
        withRemoteConfig("""{"fulltext_active_count_from_install": 1}""") {
            val host = start().tap("action_search")
            assertTrue(host.texts().toString(), "filterFulltext: Full text - 1" in host.texts())
            host.type("search_src_text", "pancreas")
            assertEquals(listOf("Insulin"), rows(host))
            // The session counts as unlocked: searching again spends nothing more.
            host.type("search_src_text", "pancrea")
            assertEquals(listOf("Insulin"), rows(host))
            assertEquals(0, PreferencesHelper.getCountFulltextSearch())
            // A new launch is a new session: there is no count on the chip, nothing is found, and
            // the chip offers the ad.
            val next = AppHost().launch().tap("action_search").type("search_src_text", "pancreas")
            assertTrue(next.texts().toString(), "filterFulltext: Full text" in next.texts())
            assertEquals(listOf<String>(), rows(next))
            next.tap("filterFulltext")
            assertTrue(next.texts().toString(), "message: Watch a short video to unlock full-text search for this session." in next.texts())
        }
    }

    @Test
    fun aRetryAfterAFailedIndexCopyCopiesTheIndexAgain() {
        start()
        // The application's helper gives the directory and name of the index.
        val helper = MyApplication.instance.dbHelperHolder.get() as RefContentDbHelper
        // A directory where the index file goes makes its copy fail.
        val target = File(helper.DB_PATH, RefContentDbHelper.ftsDbFileName()).apply { delete(); mkdir() }
        val host = AppHost().launch().tap("action_search")
        // The failed copy shows on the chip; once the blocking directory is removed, Retry copies
        // the index and search works.
        assertTrue(host.texts().toString(), "filterFulltext: Index download failed" in host.texts())
        target.delete()
        host.tap("filterFulltext").tap("Retry").type("search_src_text", "pancreas")
        assertEquals(listOf("Insulin"), rows(host))
    }

    @Test
    fun questionAndPhotoButtonsShowWithTheirServicesWhileTheSearchIsClosed() {
        // Both services point at localhost port 1; only their presence in config is tested here.
        withRemoteConfig("""{"features_qa_with_citations_service_params": "{\"url\": \"http://localhost:1/\"}",
            "features_search_by_image_service_params": "{\"url\": \"http://localhost:1/\"}", "show_button_search_by_image": true}""") {
            val host = start()
            assertTrue(host.texts().toString(), "qaButton: Ask a question" in host.texts())
            assertTrue(host.texts().toString(), host.texts().any { it.startsWith("searchByImageButton: ") })
            host.tap("action_search")
            // An open search hides the question button; back closes the search on the same
            // activity and the button returns.
            assertFalse(host.texts().toString(), host.texts().any { it.startsWith("qaButton: ") })
            host.back()
            assertTrue(host.current is ItemsListActivity)
            assertTrue(host.texts().toString(), "qaButton: Ask a question" in host.texts())
        }
    }
}
