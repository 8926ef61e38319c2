/*
 * Maps an asset URL to an encoded .bin file in the app's assets and opens it through
 * XorInputStream, keyed with the package name bytes. It also picks a MIME type from the URL's
 * extension.
 */
package com.sylerel.medical.app.data.models

import android.webkit.MimeTypeMap
import app.strings.StringUtils
import app.util.XorInputStream
import com.sylerel.medical.app.application.MyApplication
import java.nio.charset.Charset

class EncryptedFileContainer(private val url: String) {

    fun openDecrypted(): XorInputStream {
        val baseUrl = url.replace("file:///android_asset/m/" + StaticData.lang + Regex("/"), "")
        val path = StringUtils.concatAll("m/", StaticData.lang, "/", baseUrl, ".bin")
        val context = MyApplication.appContext
        return XorInputStream(context.assets.open(path), context.packageName.toByteArray(Charset.defaultCharset()))
    }

    fun getMimeType(): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
            if (mime != null) return mime
        }
        return "image/*"
    }

    companion object {
        private const val TAG = "EncryptedFileContainer"
    }
}
