/*
 * Holds a shared thread field and two mode constants, and builds the intent that opens
 * ItemsListActivity with the page name stored under the "page_name" extra.
 */
package app.util2

import android.content.Intent
import app.startup.SplashBaseActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

object ActivityUtils {
    @JvmField
    var mainThread: Thread? = null

    @JvmStatic
    fun createItemsIntent(context: SplashBaseActivity, pageName: String): Intent {
        return Intent(context, ItemsListActivity::class.java).also {
            it.putExtra("page_name", pageName)
        }
    }

    const val DEFAULT_MODE = 0
    const val ALT_MODE = 0
}
