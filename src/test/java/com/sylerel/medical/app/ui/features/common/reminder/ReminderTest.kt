/*
 * Checks that getting through consent schedules three reminder jobs with WorkManager, one enqueued
 * per tag, and that running the first job posts its notification, whose tap returns to the main
 * list. Tags are built from the numbers 1 to 3 and a package-like suffix.
 */
package com.sylerel.medical.app.ui.features.common.reminder

import android.app.Notification
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.host.AppHost
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    @Test
    fun grantedNotificationsScheduleThreeRemindersAndADueOneOpensTheList() {
        val app = RuntimeEnvironment.getApplication()
        val tags = (1..3).map { "reminder_${it}_com.example.medical.terminology.dictionary.search.terms.vocabulary" }
        val host = AppHost().launch().tap("Personalised ads").tap("Accept").tap("closeButton")
        assertEquals(listOf(1, 1, 1), tags.map { tag ->
            WorkManager.getInstance(app).getWorkInfosByTag(tag).get().count { it.state == WorkInfo.State.ENQUEUED }
        })
        // No notification exists until a job runs.
        assertEquals(listOf<Notification>(), host.notifications())

        // runWork fires the first reminder while a term page is open, so the tap must leave
        // DetailActivity for ItemsListActivity.
        host.tap("Anemia").runWork(tags[0])
        assertTrue(host.current is DetailActivity)
        assertEquals(app.getString(R.string.reminder_title_1), host.notifications().single().extras.getString(Notification.EXTRA_TITLE))
        host.tapNotification()
        assertTrue(host.current is ItemsListActivity)
    }
}
