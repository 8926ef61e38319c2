/*
 * Runs the search-by-image screen against a local QaServer that serves both the image and the
 * question services named in remote config. Test photos are generated PNGs, and AppHost.image is
 * set to the one the camera or gallery step should hand back. recognise() waits for a result card
 * with a percentage; the tests then open a found term, compare two colours and the history order,
 * store a thumbs-down, or stop the server to see the error.
 */
package com.sylerel.medical.app.ui.features.search_by_image_v2.ui

import app.host.AppHost
import app.host.remoteConfig
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.sql.DriverManager
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import qaserver.QaServer

@RunWith(RobolectricTestRunner::class)
class RecognitionScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: QaServer

    @Before
    fun startServer() {
        server = QaServer.start(0, "src/main/content", "c2V0dGluZyBvbmU=", "c2V0dGluZyB0d28=")
        // Holds {\"url\": \"…\"} with the backslashes kept, so each service value below is JSON
        // text inside a JSON string.
        val service = "{\\\"url\\\": \\\"${server.url}\\\"}"
        remoteConfig("""{"features_qa_with_citations_service_params": "$service", "features_search_by_image_service_params": "$service",
            "auth_service_soundex1": "c2V0dGluZyBvbmU=", "auth_service_soundexpart": "c2V0dGluZyB0d28="}""")
    }

    @After
    fun stopServer() {
        server.stop()
        remoteConfig(null)
    }

    /**
     * Writes a 64 by 48 image in the given colour, with a white 30-pixel circle, to a temp PNG;
     * photos in different colours are expected to give different terms.
     */
    private fun image(color: Color): File = File.createTempFile("photo", ".png").also { file ->
        val picture = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().apply { this.color = color; fillRect(0, 0, 64, 48); this.color = Color.WHITE; fillOval(10, 8, 30, 30) }
        ImageIO.write(picture, "png", file)
    }

    /**
     * Result card titles, still with their "card_title: " prefix.
     */
    private fun terms(texts: List<String>) = texts.filter { it.startsWith("card_title: ") }

    private fun history(): AppHost {
        val host = AppHost().launch().tap("Personalised ads").tap("Accept").tap("closeButton").tap("Open menu").tap("Search by image")
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("textViewError: ") })
        return host
    }

    private fun recognise(host: AppHost, photo: File, button: String): List<String> {
        host.image = photo
        host.tap("fab_add_question").tap(button)
        val texts = host.waitFor { texts -> texts.any { it.startsWith("card_text: ") } }
        // Each card must show a whole percentage, e.g. "card_text: 87%".
        assertTrue(texts.toString(), texts.any { it.matches(Regex("card_text: \\d+%")) })
        return texts
    }

    @Test
    fun photoFromTheCameraShowsTermsAndAFoundTermOpens() {
        val host = history()
        val texts = recognise(host, image(Color.BLUE), "takePhotoButton")
        host.tap(terms(texts).first().substringAfter(": "))
        assertTrue(host.current is DetailActivity)
        assertTrue(host.texts().toString(), "label: ${terms(texts).first().substringAfter(": ")}" in host.texts())
    }

    @Test
    fun galleryImageGivesOtherTermsTheHistoryListsBothNewestFirstAndOneIsDeleted() {
        val host = history()
        val first = terms(recognise(host, image(Color.BLUE), "takePhotoButton"))
        host.back()
        val second = terms(recognise(host, image(Color.RED), "galleryButton"))
        assertNotEquals(first, second)
        val rows = host.back().texts().filter { it.startsWith("descriptionTextView: ") }
        assertEquals(2, rows.size)
        // Newest first: the top row starts with the second photo's first term, followed by " - ".
        assertTrue(rows.toString(), rows[0].startsWith("descriptionTextView: ${second.first().substringAfter(": ")} - "))

        host.tap("buttonDelete").tap("buttonOk")
        // The deletion is awaited by polling until one row remains; the newer row is the one
        // expected to stay.
        val left = host.waitFor { texts -> texts.count { it.startsWith("descriptionTextView: ") } == 1 }
        assertEquals(left.toString(), listOf(rows[0]), left.filter { it.startsWith("descriptionTextView: ") })
    }

    @Test
    fun thumbDownWithAReasonIsStoredAndTheThumbsHide() {
        val host = history()
        recognise(host, image(Color.GREEN), "takePhotoButton")
        host.tap("thumb_down").tap("Incomplete").tap("Send")
        val texts = host.waitFor { texts -> texts.none { it.startsWith("thumb_down: ") } }
        assertFalse(texts.toString(), texts.any { it.startsWith("thumb_down: ") })
        // One user_feedback row in the app's database, with thumbs_up 0 for the thumbs-down.
        DriverManager.getConnection("jdbc:sqlite:${app.getDatabasePath("photo_recognition_database")}").use { c ->
            c.createStatement().executeQuery("SELECT count(*), max(thumbs_up) FROM user_feedback").use {
                it.next()
                assertEquals(1, it.getInt(1))
                assertEquals(0, it.getInt(2))
            }
        }
    }

    @Test
    fun withTheServiceStoppedTheScreenShowsTheError() {
        val host = history()
        // Stopping the server before the photo is sent makes the status line report the failed
        // connection.
        server.stop()
        host.image = image(Color.YELLOW)
        host.tap("fab_add_question").tap("takePhotoButton")
        val texts = host.waitFor { texts -> texts.any { it.startsWith("detailStatus: Failed to connect") } }
        assertTrue(texts.toString(), texts.any { it.startsWith("detailStatus: Failed to connect") })
    }
}
