package com.sylerel.medical.app.ui.detailscreen

import android.view.View
import app.host.AppHost
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DetailScreenTest {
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
    fun favouriteStarPersistsIntoTheFavouritesList() {
        val host = AppHost().launch()
        host.current.findViewById<View>(R.id.imageViewTitleList).performClick()
        host.settle().tap("Open menu").tap("Favourites")
        assertEquals(listOf("Anemia"), rows(host))
    }
}
