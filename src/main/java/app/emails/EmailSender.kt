/*
 * Builds a mailto intent and shows it through an app chooser.
 */
package app.emails

import android.app.Activity
import android.content.Intent
import android.net.Uri

object EmailSender {
    /**
     * Opens an e-mail app on a message to [to] with the subject "<appName> <subject>"; [chooserTitle]
     * titles the app chooser.
     */
    @JvmStatic
    fun sendEmail(activity: Activity, to: String, appName: String, subject: String, chooserTitle: String) {
        // The bare mailto: uri limits the intent to e-mail apps; the recipient goes in EXTRA_EMAIL
        // instead.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            .putExtra(Intent.EXTRA_SUBJECT, "$appName $subject")
        activity.startActivity(Intent.createChooser(intent, chooserTitle))
    }
}
