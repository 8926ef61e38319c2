/*
 * Holds the content URIs of the detail and detail_url paths under RefContentProvider's authority,
 * exposed to Java as static fields.
 */
package provider

import android.net.Uri
import com.sylerel.medical.app.data.providers.RefContentProvider

object DetailContract {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://${RefContentProvider.AUTHORITY}/detail")

    @JvmField
    val URL_URI: Uri = Uri.parse("content://${RefContentProvider.AUTHORITY}/detail_url")
}
