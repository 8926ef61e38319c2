/*
 * Runs the questions-and-answers screen against a local QaServer started before each test, with
 * remote config pointing the service at it. ask() goes through consent, the drawer and the
 * rewarded-ad step, waits for an answer card and returns the host, so each test starts on a shown
 * answer. Feedback is checked both on screen and in the app's SQLite database through JDBC.
 */
package com.sylerel.medical.app.ui.features.qa_service.ui

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import app.host.AppHost
import app.host.remoteConfig
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import java.sql.DriverManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import qaserver.QaServer

@RunWith(RobolectricTestRunner::class)
class QaScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: QaServer

    @Before
    fun startServer() {
        // Port 0 takes any free port, which is read back through server.url; the same two encoded
        // values go to the server and to remote config, so both sides hold matching settings.
        server = QaServer.start(0, "src/main/content", "c2V0dGluZyBvbmU=", "c2V0dGluZyB0d28=")
        // The service parameters are JSON text inside a JSON value, hence the escaped quotes.
        remoteConfig("""{"features_qa_with_citations_service_params": "{\"url\": \"${server.url}\"}",
            "auth_service_soundex1": "c2V0dGluZyBvbmU=", "auth_service_soundexpart": "c2V0dGluZyB0d28="}""")
    }

    @After
    fun stopServer() {
        server.stop()
        // Clearing the override keeps later tests in this JVM off the stopped server's settings.
        remoteConfig(null)
    }

    private fun ask(question: String): AppHost {
        val host = AppHost().launch().tap("Personalised ads").tap("Accept").tap("closeButton")
            .tap("Open menu").tap("Questions and answers")
        // An empty history shows its error line, which also proves the screen opened.
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("textViewError: ") })
        // rewarded_ok accepts the ad step before sending; waitFor polls because the answer comes
        // back from the server asynchronously.
        host.tap("fab_add_question").type("questionInput", question).tap("sendButton").tap("rewarded_ok")
        val texts = host.waitFor { texts -> texts.any { it.startsWith("card_title: ") } }
        assertTrue(texts.toString(), texts.any { it.startsWith("result: ") && "Anemia" in it })
        return host
    }

    @Test
    fun answerNamesTheTermsWithCitationsAndACitationOpensItsTerm() {
        val host = ask("Why does anemia make people tired?")
        host.tap("card_title")
        assertTrue(host.current is DetailActivity)
        assertTrue(host.texts().toString(), "label: Anemia" in host.texts())
    }

    @Test
    fun ratingIsStoredOnceAndTheThumbsHide() {
        val host = ask("What is anemia?").tap("thumb_down").tap("Incomplete").tap("Send")
        val texts = host.waitFor { texts -> texts.none { it.startsWith("thumb_down: ") } }
        assertFalse(texts.toString(), texts.any { it.startsWith("thumb_up: ") || it.startsWith("thumb_down: ") })
        // Reads the app's database file directly: one feedback row, and a max(thumbs_up) of 0
        // marks it as a thumbs-down.
        DriverManager.getConnection("jdbc:sqlite:${app.getDatabasePath("qa_with_citations_database")}").use { c ->
            c.createStatement().executeQuery("SELECT count(*), max(thumbs_up) FROM feedbacks").use {
                it.next()
                assertEquals(1, it.getInt(1))
                assertEquals(0, it.getInt(2))
            }
        }
    }

    @Test
    fun storedQuestionOpensWithItsAnswerAndIsDeletedAfterTheConfirmation() {
        // back() leaves the answer for the stored questions list, where the question text forms
        // the row.
        val host = ask("What is anemia?").back()
        assertTrue(host.texts().toString(), "textViewQADescription: What is anemia?" in host.texts())
        host.tap("textViewQADescription")
        assertTrue(host.texts().toString(), "question: What is anemia?" in host.texts())
        assertTrue(host.texts().toString(), "card_title: Anemia" in host.texts())
        // Deleting asks for confirmation first; afterwards the list is empty and shows the error
        // line again.
        host.back().tap("buttonDelete").tap("buttonOk")
        assertFalse(host.texts().toString(), host.texts().any { it.startsWith("textViewQADescription: ") })
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("textViewError: ") })
    }

    @Test
    fun emptyQuestionIsRefusedAndAnUnfilledAdSaysSo() {
        // The property is set so that the rewarded ad goes unfilled, as the expected message
        // shows, and finally clears it for later tests.
        System.setProperty("ads.nofill", "1")
        try {
            val host = AppHost().launch().tap("Personalised ads").tap("Accept").tap("closeButton")
                .tap("Open menu").tap("Questions and answers").tap("fab_add_question").tap("sendButton")
            assertFalse(host.texts().toString(), host.texts().any { it.startsWith("submittedQuestion: ") })

            host.type("questionInput", "What is anemia?").tap("sendButton").tap("rewarded_ok")
            assertTrue(host.texts().toString(), "errors_message: The video could not be loaded. Please try again later." in host.texts())
        } finally {
            System.clearProperty("ads.nofill")
        }
    }

    @Test
    fun dictatedQuestionFillsTheInputAndAnUnreachableServiceShowsRetry() {
        val host = AppHost().launch().tap("Personalised ads").tap("Accept").tap("closeButton")
            .tap("Open menu").tap("Questions and answers").tap("fab_add_question")
        val activity = host.current
        host.find("microphoneButton")!!.performClick()
        // The microphone starts speech recognition for a result; answering RESULT_OK with one
        // phrase fills the input.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("what is asthma")))
        assertTrue(host.settle().texts().toString(), "questionInput: what is asthma" in host.texts())

        // Stopping the server before sending makes the request fail, so the screen shows an error
        // with a retry button.
        server.stop()
        host.tap("sendButton").tap("rewarded_ok")
        val texts = host.waitFor { texts -> texts.any { it.startsWith("retry_button: ") } }
        assertTrue(texts.toString(), texts.any { it.startsWith("errors_message: ") })
    }
}
