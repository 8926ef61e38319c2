package app.util2

import android.content.Intent
import app.component.ComponentHolderMarker
import app.component.ComponentHolderProvider
import app.startup.SplashBaseActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

object ActivityUtils {
    @JvmField
    var mainThread: Thread? = null

    /**
     * Resolves the component of the given holder, unwrapping providers until a component is found.
     */
    @JvmStatic
    fun findComponent(
        componentInterface: Class<*>,
        componentHolder: Any
    ): Any? = when (componentHolder) {
        is ComponentHolderMarker -> componentInterface.cast(componentHolder)
        is ComponentHolderProvider -> findComponent(componentInterface, componentHolder.component())
        else -> error("Given component holder ${componentHolder.javaClass} does not implement ${ComponentHolderMarker::class.java} or ${ComponentHolderProvider::class.java}")
    }

    @JvmStatic
    fun createItemsIntent(context: SplashBaseActivity, pageName: String): Intent {
        return Intent(context, ItemsListActivity::class.java).also {
            // The "page_name" key has to match the key the receiving activity reads.
            it.putExtra("page_name", pageName)
        }
    }

    const val DEFAULT_MODE = 0
    const val ALT_MODE = 0
}
