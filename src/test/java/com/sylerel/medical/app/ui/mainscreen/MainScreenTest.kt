/*
 * Drives the main list activity: the side index, spelling-tolerant name search, the drawer's lists
 * and actions, voice search, and start extras that open a page. sql() writes straight into the
 * content database with JDBC so the lists can be filled without the screens; rows() reads list
 * titles and drawer() opens the menu.
 */
package com.sylerel.medical.app.ui.mainscreen

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.speech.RecognizerIntent
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import app.host.AppHost
import app.host.withRemoteConfig
import app.mainscreen.MainScreenActivity
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.mainscreen.widgets.SideIndexView
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import java.io.File
import java.sql.DriverManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the statements on one connection to base_1.db in the app's content directory; callers
     * launch the app before calling it.
     */
    private fun sql(vararg statements: String) =
        DriverManager.getConnection("jdbc:sqlite:${File(app.getDir("content", 0), "base_1.db")}").use { c ->
            c.createStatement().use { s -> statements.forEach { s.executeUpdate(it) } }
        }

    private fun rows(host: AppHost) = host.texts().filter { it.startsWith("textTitle: ") }.map { it.substringAfter(": ") }

    private fun drawer(host: AppHost) = host.tap("Open menu")

    @Test
    fun sideIndexJumpsToALetterAndARowOpensTheTerm() {
        val host = AppHost().launch()
        // Section letters from the adapter's indexer map to equal bands of the index's height; y
        // lands just inside the H band, e.g. height 520, 26 letters and H at position 7 give
        // 520/26*7+1 = 141 with integer division.
        val letters = (host.current as MainScreenActivity).adapter!!.sectionIndexer.sections.map { it.first.toString() }
        val index = host.current.findViewById<SideIndexView>(R.id.sideIndex)
        val y = index.height / letters.size * letters.indexOf("H") + 1f
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point make one tap on the index; x 5 only needs to be
        // inside it.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, y, 0))
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, y, 0))
        host.settle()
        // After the jump, Anemia is scrolled away and one of the first two rows starts with H.
        assertTrue(rows(host).toString(), "Anemia" !in rows(host) && rows(host).take(2).any { it.startsWith("H") })

        host.tap("Hemoglobin")
        assertTrue(host.current is DetailActivity)
    }

    @Test
    fun misspeltNameStillFindsTheTermWhenSpellcheckIsOn() {
        withRemoteConfig("""{"config_spellcheck": "{\"langs\":{\"all\":{\"isEnabled\":true}}}"}""") {
            val host = AppHost().launch().tap("action_search").type("search_src_text", "astma")
            assertTrue(rows(host).toString(), "Asthma" in rows(host))
            assertTrue(host.texts().toString(), host.texts().any { it.startsWith("filterName: ") })

            // A nonsense word gets no correction, so the list is empty and its empty view shows.
            host.type("search_src_text", "qwxzy")
            assertEquals(listOf<String>(), rows(host))
            assertTrue(host.texts().toString(), "emptyView: Nothing found" in host.texts())
        }
    }

    @Test
    fun drawerListsSwitchAndClearAfterConfirmation() {
        val host = AppHost().launch()
        // A starred asthma, a history row for anemia and watch-later ids 1 and 7 are written after
        // launch and before any list is opened.
        sql(
            "UPDATE dictionary SET is_favorites = 1 WHERE Url = 'asthma'",
            "INSERT INTO history (itemId) SELECT _id FROM dictionary WHERE Url = 'anemia'",
            "INSERT INTO watchLater (Id) VALUES (1), (7)"
        )
        drawer(host).tap("Favourites")
        assertEquals(listOf("Asthma"), rows(host))

        drawer(host).tap("History")
        assertEquals(listOf("Anemia"), rows(host))
        host.tap("More options").tap("Clear history").tap("OK")
        assertEquals(listOf<String>(), rows(host))

        drawer(host).tap("Watch later")
        assertEquals(2, rows(host).size)
        // A watch-later row's title is an x-data term link; opening it passes the link's last
        // segment as the url extra.
        host.tap("x-data://term/hemoglobin")
        assertEquals("hemoglobin", (host.current as DetailActivity).intent.getStringExtra("url"))
        // Removing one row by its button leaves one; the menu then clears the rest after OK.
        host.back().tap("imgRemoveFromWatchList")
        assertEquals(1, rows(host).size)
        host.tap("More options").tap("Clear watch later").tap("OK")
        assertEquals(listOf<String>(), rows(host))

        drawer(host).tap("All terms")
        assertTrue("Anemia" in rows(host))
    }

    @Test
    fun drawerActionsFireTheirIntents() {
        val host = AppHost().launch()
        // Each item is clicked in a freshly opened drawer; the started intent is taken off the
        // queue and, if a new screen came up, back returns to the main screen for the next item.
        val fired = listOf("Share the app", "Write to support", "More apps", "About", "Settings",
            "Questions and answers", "Search by image", "Remove ads").map { item ->
            drawer(host).find(item)!!.performClick()
            val intent = shadowOf(app).nextStartedActivity
            host.settle()
            if (host.current !is MainScreenActivity) host.back()
            // Activities are named by their class's simple name, and intents without a component
            // by their action, e.g. ACTION_CHOOSER for sharing.
            item to (intent?.component?.className?.substringAfterLast('.') ?: intent?.action)
        }.toMap()
        assertEquals(Intent.ACTION_CHOOSER, fired["Share the app"])
        assertEquals(Intent.ACTION_CHOOSER, fired["Write to support"])
        assertEquals(Intent.ACTION_VIEW, fired["More apps"])
        assertEquals(listOf("AboutActivity", "SettingsActivity", "QAActivity", "ImageRecognitionActivity", "PremiumBayActivity"),
            listOf("About", "Settings", "Questions and answers", "Search by image", "Remove ads").map { fired[it] })

        drawer(host).tap("Awards")
        // Awards opens a dialog fragment rather than an activity, so it is found by its tag.
        assertTrue((host.current as FragmentActivity).supportFragmentManager.findFragmentByTag("AwardDescriptionDialog") != null)
    }

    @Test
    fun voiceResultFillsTheSearchAndSearches() {
        val host = AppHost().launch()
        val activity = host.current as MainScreenActivity
        // The voice item requests speech recognition; a RESULT_OK with "asthma" must fill the
        // search view and filter the list.
        shadowOf(activity).clickMenuItem(R.id.action_voice)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("asthma")))
        host.settle()
        assertEquals("asthma", activity.searchView!!.query.toString())
        assertEquals(listOf("Asthma"), rows(host))
    }

    @Test
    fun startExtrasOpenTheNamedPage() {
        // Starting from FirstPrepare with a language code and a page's internal url ends on that
        // page instead of the list.
        val intent = Intent(app, FirstPrepare::class.java)
            .putExtra("lang_code", "en").putExtra("page_internal_url", "asthma")
        val host = AppHost().launch(intent)
        assertTrue(host.current.javaClass.name, host.current is DetailActivity)
        assertTrue(host.texts().toString(), host.texts().any { it.contains("Asthma") })
    }
}
