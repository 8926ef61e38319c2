/*
 * Tests the rate dialog through AppHost over several launches of the app within one test. The
 * first launch accepts the ad consent and the privacy policy and closes a screen, and each later
 * AppHost().launch counts as a new start of the app. The tests check the store link of the yes
 * path, the support mail of the not-really path, and that the in-app review moves the stored
 * reminder time forward.
 */
package app.rating

import android.content.Intent
import androidx.preference.PreferenceManager
import app.host.AppHost
import app.host.withRemoteConfig
import com.sylerel.medical.app.data.models.StaticData
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateDialogTest {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The rate dialog asks from the launch after the configured count (2). */
    private fun thirdLaunch(): AppHost {
        // The taps answer the consent and privacy dialogs once, so later launches reach the main
        // screen.
        AppHost().launch().tap("Personalised ads").tap("Accept").tap("closeButton")
        AppHost().launch()
        return AppHost().launch()
    }

    /**
     * Texts come as "id: text", so both the view's id name and the exact text must match.
     */
    private fun asks(host: AppHost) = "textRateEnjoy: Enjoying Medical Dictionary?" in host.texts()

    @Test
    fun yesLeadsToTheStorePageAndTheDialogDoesNotAskAgain() {
        val host = thirdLaunch()
        assertTrue(host.texts().toString(), asks(host))
        // The button is clicked directly without settling, because only the intent it starts is
        // checked.
        host.tap("btnRateYes").find("btnOkSureStore")!!.performClick()
        // The started intent waits on the shadow application, since nothing settled after the
        // click.
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
        // A further launch no longer asks once the user has chosen yes.
        assertFalse(asks(AppHost().launch()))
    }

    @Test
    fun theInAppReviewIsAskedForWhenWholeDaysHavePassedSinceTheReminderInAnotherMonth() {
        withRemoteConfig("""{"rate_dialog_is_new_in_app_review": true}""") {
            AppHost().launch().tap("Personalised ads").tap("Accept").tap("closeButton")
            // A year ago, on this day of the month.
            val reminder = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.timeInMillis
            // commit writes synchronously, so the value is stored before the next launch reads it.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("rate_reminder_time", reminder).commit()
            AppHost().launch()
            // The launch has replaced the reminder with a later time.
            assertTrue(StaticData.getRateReminderTime() > reminder)
        }
    }

    @Test
    fun notReallyLeadsToTheSupportMail() {
        thirdLaunch().tap("btnRateNotReally").find("btnOkSureFeedback")!!.performClick()
        // The mail intent is carried in the EXTRA_INTENT extra of the started intent.
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The first address of the mail is the support address from the app's string resources.
        assertEquals(app.getString(com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R.string.emailSupport),
            mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }
}
