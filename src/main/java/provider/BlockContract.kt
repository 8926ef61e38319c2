/*
 * Holds the content URI of the block path under RefContentProvider's authority.
 */
package provider

import android.net.Uri
import com.sylerel.medical.app.data.providers.RefContentProvider

object BlockContract {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://${RefContentProvider.AUTHORITY}/block")
}
