/*
 * Robolectric tests of the settings screen. Leaving it unchanged keeps the same main activity,
 * while applying a font size or choosing another language restarts the app into a new main screen.
 * The font test then expects the definition view at 25px, and the language test expects Russian
 * term titles first.
 */
package com.sylerel.medical.app.ui.settingscreen

import app.host.AppHost
import app.mainscreen.MainScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * Keeps only the title labels and strips their prefix, which gives the row texts in screen
     * order.
     */
    private fun rows(host: AppHost) = host.texts().filter { it.startsWith("textTitle: ") }.map { it.substringAfter(": ") }

    @Test
    fun fontSizeChangeRestartsTheAppAndSizesTheDefinition() {
        val host = AppHost().launch()
        val main = host.current
        host.tap("Open menu").tap("Settings").back()
        assertSame("no change, no restart", main, host.current)

        host.tap("Open menu").tap("Settings").tap("Font size").touch("font_size_seek_bar", 0.95f, 0.5f).tap("Apply").back()
        assertTrue(host.current is MainScreenActivity)
        assertNotSame(main, host.current)
        host.tap("Anemia")
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("webViewContainer: [25px] ") })
    }

    @Test
    fun languageSwitchRestartsWithTheOtherLanguagesTerms() {
        val host = AppHost().launch().tap("Open menu").tap("Settings").tap("Language").tap("Русский").back()
        assertEquals(listOf("Анемия", "Антибиотик"), rows(host).take(2))
    }
}
