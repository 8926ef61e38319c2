/*
 * Groups stateless helpers: building typed dynamic proxies, recoloring a drawable into a new
 * bitmap, storing purchase records in the local billing database, and opening store pages with a
 * browser fallback. The abstract class itself holds only a kind code, an acceptance check that
 * defaults to true and an abstract message callback. All helpers live in the companion object and
 * share no state with instances.
 */
package app.util3

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.room.RoomDatabase
import app.mainscreen.MainScreenUiState
import com.android.billingclient.api.Purchase
import com.devanna.utils.FinestWebViewActivity
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb_Impl
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import app.billing.PurchaseRecordDao
import app.billing.PurchaseRecordInsertionAdapter
import app.billing.PurchaseRecordEntity
import app.container.AppContainer

/**
 * Subclasses pass a kind code.
 */
abstract class AppUtils(val kind: Int) {

    /**
     * By default every UI state is accepted; subclasses may narrow this.
     */
    open fun accepts(s: MainScreenUiState): Boolean = true


    abstract fun onMessage(message: String)

    companion object {
        fun createProxy(clazz: Class<*>, handler: InvocationHandler?): Any? {
            // A null handler yields null instead of a proxy, so callers must handle a null result.
            if (handler == null) return null
            // The proxy is defined in this class's loader and implements only clazz, so clazz must
            // be an interface visible from that loader; every call on it goes to handler.
            val proxy = Proxy.newProxyInstance(
                AppUtils::class.java.classLoader,
                arrayOf(clazz),
                handler
            )
            // The cast only narrows the type and cannot fail, since the proxy implements clazz.
            return clazz.cast(proxy)
        }

        // Recolors every non-transparent pixel with the given color, scaling the pixel's alpha by the color's alpha.
        fun tintBitmap(context: FinestWebViewActivity, drawableID: Int, color: Int): Bitmap {
            // The !! throws if the resource does not decode to a bitmap.
            val bitmap = BitmapFactory.decodeResource(context.resources, drawableID)!!

            val A = Color.alpha(color)
            val R = Color.red(color)
            val G = Color.green(color)
            val B = Color.blue(color)
            val size: Int = bitmap.getWidth() * bitmap.getHeight()
            val pixels = IntArray(size)
            bitmap.getPixels(
                pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight()
            )
            for (i in 0 until size) {
                val alpha = Color.alpha(pixels[i])
                if (alpha != 0) {
                    // Keeps each pixel's shape and replaces its color. For example, color alpha
                    // 128 and pixel alpha 255 give 128*255/256 = 127.5, truncated to 127. With
                    // both at 255 the result is 254.
                    pixels[i] = Color.argb((A * alpha / 256f).toInt(), R, G, B)
                }
            }

            // Pixels are written into a mutable ARGB_8888 copy because the decoded bitmap may be
            // immutable; the decoded bitmap keeps its own pixels.
            val bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            bmp.setPixels(
                pixels, 0, bitmap.width, 0, 0,
                bitmap.width, bitmap.height
            )

            return bmp!!
        }

        @JvmStatic
        fun insertPurchases(billingStore: PurchaseRecordDao, purchases: ArrayList<Purchase>) =
            purchases.forEach { purchase ->
                val purchaseEntity = PurchaseRecordEntity(purchase)
                // Each purchase gets its own transaction, so if one insert throws, the purchases
                // before it stay committed and the rest are not attempted.
                insertPurchase(billingStore, purchaseEntity)
            }

        private fun insertPurchase(storeRoom: PurchaseRecordDao, purchase: PurchaseRecordEntity) {
            // Throws ClassCastException if the DAO's database is not a LocalBillingDb_Impl.
            val _db: RoomDatabase = storeRoom.db as LocalBillingDb_Impl
            // Throws if the current thread is inside a suspending Room transaction, where this
            // blocking transaction must not be opened.
            _db.assertNotSuspendingTransaction()
            _db.beginTransaction()
            try {
                (storeRoom.insertionAdapter as PurchaseRecordInsertionAdapter).insert(purchase)
                // Reached only when insert returns normally; otherwise endTransaction rolls the
                // insert back.
                _db.setTransactionSuccessful()
            } finally {
                _db.endTransaction()
            }
        }

        fun openAppStorePage(context: Context) {
            val uri = Uri.Builder()
                .scheme("https")
                .authority("play.google.com")
                .path("store/apps/details")
                .appendQueryParameter("id", "com.example.dictionary.app")
                .appendQueryParameter("referrer", "utm_source=ourapps&utm_term=about")
                .build()
            // The intent first targets the Play Store app. If no app handles it, the same intent
            // is retried without a package so any handler of the https link can open it, and a
            // toast reports when none exists.
            val intent = Intent(Intent.ACTION_VIEW, uri).setPackage("com.android.vending")
            try {
                context.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                try {
                    context.startActivity(intent.setPackage(null))
                } catch (e2: ActivityNotFoundException) {
                    AppContainer.showToast(MyApplication.container, "Neither Google Play nor browser installed.")
                }
            }
        }

        fun openDeveloperPage(context: Context) {
            val uri = Uri.parse(
                "https://play.google.com/store/apps/developer?id=${context.getString(R.string.devPlay)}"
            )
            // Follows the same fallback order as openAppStorePage, with the developer id taken
            // from a string resource.
            val intent = Intent(Intent.ACTION_VIEW, uri).setPackage("com.android.vending")
            try {
                context.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                try {
                    context.startActivity(intent.setPackage(null))
                } catch (e2: ActivityNotFoundException) {
                    AppContainer.showToast(MyApplication.container, "Neither Google Play nor browser installed.")
                }
            }
        }
    }
}
