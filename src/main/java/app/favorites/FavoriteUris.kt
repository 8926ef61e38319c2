/*
 * The uri of the provider's favorite path, exposed as a plain static field to Java.
 */
package app.favorites

import android.net.Uri
import com.sylerel.medical.app.data.providers.RefContentProvider

object FavoriteUris {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://${RefContentProvider.AUTHORITY}/favorite")
}
