/*
 * Opens external links through an ACTION_VIEW intent.
 */
package app.links

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.container.AppContainer
import app.premium.LanguageIds
import com.sylerel.medical.app.application.MyApplication

object DrugGUtils {
    /**
     * Opens the link in the app that handles it; a failure is shown as a toast.
     */
    fun openLink(activity: Activity, url: String) {
        // Any Exception, such as ActivityNotFoundException when nothing handles the URL, is caught
        // and shown through AppContainer.showToast instead of reaching the caller.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            AppContainer.showToast(MyApplication.container, LanguageIds.errorText(e))
        }
    }
}
