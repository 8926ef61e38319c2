package com.sylerel.medical.app.ui.splashscreen

import app.host.AppHost
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import java.io.File
import java.sql.DriverManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val base: File get() = File(app.getDir("content", 0), "base_1.db")

    private fun query(sql: String): String = DriverManager.getConnection("jdbc:sqlite:$base").use { c ->
        c.createStatement().use { s -> s.executeQuery(sql).use { it.next(); it.getString(1) } }
    }

    @Test
    fun firstStartInstallsTheDictionaryAndListsItsTerms() {
        val host = AppHost().launch()
        assertTrue(host.current is ItemsListActivity)
        assertTrue(host.texts().toString(), host.texts().any { it.endsWith(": Anemia") })
        val installed = base.lastModified()

        val again = AppHost().launch()
        assertTrue(again.current is ItemsListActivity)
        assertEquals(installed, base.lastModified())
    }

    @Test
    fun upgradeFromAnOlderDictionaryKeepsFavourites() {
        base.parentFile!!.mkdirs()
        app.resources.openRawResource(R.raw.base).use { input -> base.outputStream().use { input.copyTo(it) } }
        DriverManager.getConnection("jdbc:sqlite:$base").use { c ->
            c.createStatement().use {
                it.executeUpdate("UPDATE parameters SET ParameterValue = 20 WHERE ParameterName = 'dbversion'")
                it.executeUpdate("UPDATE dictionary SET is_favorites = 1 WHERE Url = 'anemia'")
            }
        }

        AppHost().launch()

        assertEquals("21", query("SELECT ParameterValue FROM parameters WHERE ParameterName = 'dbversion'"))
        assertEquals("1", query("SELECT is_favorites FROM dictionary WHERE Url = 'anemia'"))
    }
}
