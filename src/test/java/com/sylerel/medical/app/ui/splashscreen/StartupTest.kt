/*
 * Robolectric tests of startup and of the dictionary database it installs as base_1.db in the
 * app's content folder. They cover a first install and a relaunch that leaves the file alone, an
 * upgrade of an older database that keeps favourites, and an install failure shown on the splash
 * screen. They also cover remote config that fails or holds a bad value, and a network loss that
 * is seen after a stop. The database is read straight over JDBC SQLite.
 */
package com.sylerel.medical.app.ui.splashscreen

import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.host.AppHost
import app.host.withRemoteConfig
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import java.io.File
import java.sql.DriverManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val base: File get() = File(app.getDir("content", 0), "base_1.db")

    /**
     * Returns the first column of the first row, so each query here must select exactly one value;
     * the connection is opened and closed on each call.
     */
    private fun query(sql: String): String = DriverManager.getConnection("jdbc:sqlite:$base").use { c ->
        c.createStatement().use { s -> s.executeQuery(sql).use { it.next(); it.getString(1) } }
    }

    @Test
    fun firstStartInstallsTheDictionaryAndListsItsTerms() {
        val host = AppHost().launch()
        assertTrue(host.current is ItemsListActivity)
        assertTrue(host.texts().toString(), host.texts().any { it.endsWith(": Anemia") })
        // Timestamp after the first install; the same value after the second launch shows the file
        // was not written again.
        val installed = base.lastModified()

        val again = AppHost().launch()
        assertTrue(again.current is ItemsListActivity)
        assertEquals(installed, base.lastModified())
    }

    @Test
    fun upgradeFromAnOlderDictionaryKeepsFavourites() {
        base.parentFile!!.mkdirs()
        // Puts the packaged database in place and marks it as version 20 with anemia as a
        // favourite, so the launch meets an older dictionary to upgrade.
        app.resources.openRawResource(R.raw.base).use { input -> base.outputStream().use { input.copyTo(it) } }
        DriverManager.getConnection("jdbc:sqlite:$base").use { c ->
            c.createStatement().use {
                it.executeUpdate("UPDATE parameters SET ParameterValue = 20 WHERE ParameterName = 'dbversion'")
                it.executeUpdate("UPDATE dictionary SET is_favorites = 1 WHERE Url = 'anemia'")
            }
        }

        AppHost().launch()

        // The launch must raise version 20 to 21 and keep the favourite flag.
        assertEquals("21", query("SELECT ParameterValue FROM parameters WHERE ParameterName = 'dbversion'"))
        assertEquals("1", query("SELECT is_favorites FROM dictionary WHERE Url = 'anemia'"))
    }

    @Test
    fun aDictionaryThatCannotBeInstalledIsReportedOnTheSplashScreen() {
        // A file where the content folder goes makes the install fail.
        base.parentFile!!.apply { deleteRecursively(); writeText("") }
        val host = AppHost().launch()
        assertTrue(host.texts().toString(), "message: The dictionary could not be installed." in host.texts())
    }

    @Test
    fun remoteSettingsThatCannotBeFetchedKeepTheirDefaultsAndTheNextStartFetchesThem() {
        // Malformed JSON makes the fetch fail, and the filter label still shows its default.
        withRemoteConfig("{") {
            val host = AppHost().launch().tap("Personalised ads").tap("Accept").tap("closeButton").tap("action_search")
            assertTrue(host.texts().toString(), "filterFulltext: Full text - 3" in host.texts())
        }
        // An unreadable colour keeps its default, and the settings after it apply.
        withRemoteConfig("""{"scanner_active_rewarded_dialog_ok_color": "", "show_button_search_by_image": true,
            "features_search_by_image_service_params": "{\"url\": \"http://localhost:1/\"}"}""") {
            val host = AppHost().launch()
            assertTrue(host.texts().toString(), host.texts().any { it.startsWith("searchByImageButton: ") })
        }
    }

    @Test
    fun aConnectionLostWhileTheAppIsStoppedIsReadWhenItStartsAgain() {
        AppHost().launch()
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The stop comes before the capability change so the loss happens while the app is
        // stopped; the start must then read it.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // Empty capabilities give an active network that has no internet.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertFalse(MyApplication.instance.networkMonitor.isOnline())
    }
}
