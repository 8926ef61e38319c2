/*
 * Handles a click on an about-screen row by branching on the row's position. Positions 0 and 1
 * show the bundled privacy page, and 6 and 7 show the bundled licenses page, each in a web view
 * that is dark for any nonzero theme code. Positions 2 and 3 open the store page, and 4 and 5 open
 * the developer page.
 */
package app.about

import android.view.View
import app.util3.AppUtils
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity
import webview.WebViewBuilder

class AboutClickListener(
    val activity: AboutActivity,
    val position: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (position) {
            0 -> {
                val builder = WebViewBuilder(activity)
                builder.darkTheme(StaticData.theme != 0)
                builder.show("file:///android_asset/privacy.html")
            }
            1 -> {
                val builder = WebViewBuilder(activity)
                builder.darkTheme(StaticData.theme != 0)
                builder.show("file:///android_asset/privacy.html")
            }
            2 -> AppUtils.openAppStorePage(activity)
            3 -> AppUtils.openAppStorePage(activity)
            4 -> AppUtils.openDeveloperPage(activity)
            5 -> AppUtils.openDeveloperPage(activity)
            6 -> {
                val builder = WebViewBuilder(activity)
                builder.darkTheme(StaticData.theme != 0)
                builder.show("file:///android_asset/open_source_licenses.html")
            }
            7 -> {
                val builder = WebViewBuilder(activity)
                builder.darkTheme(StaticData.theme != 0)
                builder.show("file:///android_asset/open_source_licenses.html")
            }
            // Position 8 and every unlisted position, negatives included, fall back to the
            // activity's own row handler.
            8 -> activity.onRowClick()
            else -> activity.onRowClick()
        }
    }

}
