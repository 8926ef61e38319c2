package app.util2

import android.content.Intent
import app.adapter.AdapterItem
import app.adapter.ExpandableItem
import app.component.ComponentHolderMarker
import app.component.ComponentHolderProvider
import app.crypto.ViewTypeConfig
import app.drawer.DrawerItem
import app.drawer.ItemViewHolder
import app.startup.SplashBaseActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import io.grpc.stub.p_2

object ActivityUtils {
    @JvmField
    var mainThread: Thread? = null

    @JvmStatic
    fun createStub(): p_2 {
        return p_2()
    }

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

    /**
     * The cast assumes every ExpandableItem is also a DrawerItem, or it throws ClassCastException.
     * Null and all other items give false.
     */
    @JvmStatic
    fun isFlagged(item: AdapterItem?) = if (item is ExpandableItem) {
        (item as DrawerItem).flagged
    } else {
        false
    }

    const val DEFAULT_MODE = 0
    const val ALT_MODE = 0
}

/**
 * A fresh config replaces the holder's old one, so nothing else set on the previous config carries
 * over.
 */
fun ItemViewHolder.setItemType(type: Int) {
    val viewTypeConfig = ViewTypeConfig(0)
    viewTypeConfig.type = type
    this.viewTypeConfig = viewTypeConfig
}
