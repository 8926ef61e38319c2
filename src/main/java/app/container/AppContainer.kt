/*
 * Gives callers one object for the application context, strings, settings and toasts, all read
 * from MyApplication statics. Toasts are posted to the main looper and replace the one kept in
 * MyApplication.toast. The companion offers the same calls statically. None of these methods reads
 * kind.
 */
package app.container

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.config.RemoteConfig
import app.di.ToastCleanupTask
import com.sylerel.medical.app.application.MyApplication

/**
 * The application helper that toast and message helpers take; MyApplication.container is kind 8.
 */
class AppContainer(val kind: Int) {
    fun config(): RemoteConfig = MyApplication.instance.getSettings()

    /**
     * formatArgs fill the resource's format specifiers; for example, "%1$d items" with 3 gives "3
     * items".
     */
    fun getString(id: Int, vararg formatArgs: Any): String = MyApplication.appContext.getString(id, *formatArgs)

    fun showToast(text: CharSequence) = showToast(this, text)

    fun formatText(id: Int, vararg formatArgs: Any): String = getString(id, *formatArgs)

    fun getInstance(): MyApplication = MyApplication.instance

    fun getAppContext(): Context = MyApplication.appContext

    companion object {
        @JvmStatic
        fun showToast(helper: AppContainer, text: CharSequence) {
            Handler(Looper.getMainLooper()).post {
                // Cancelling the previous toast first means quick successive calls show only the
                // latest text.
                MyApplication.toast?.cancel()
                MyApplication.toast = Toast.makeText(MyApplication.appContext, text, Toast.LENGTH_SHORT).also { it.show() }
            }
        }

        /**
         * showMessage and log do nothing beyond showing a toast.
         */
        fun showMessage(helper: AppContainer, text: CharSequence) = showToast(helper, text)

        fun log(helper: AppContainer, text: CharSequence) = showToast(helper, text)

        fun getContext(): Context = MyApplication.appContext

        fun getAppContext(): Context = MyApplication.appContext

        fun appContext(): Context = MyApplication.appContext

        fun context(): Context = MyApplication.appContext

        fun getString(id: Int, vararg formatArgs: Any): String = MyApplication.appContext.getString(id, *formatArgs)

        fun formatString(id: Int, vararg formatArgs: Any): String = getString(id, *formatArgs)

        fun getStringRes(id: Int): String = getString(id)

        fun getInstance(): MyApplication = MyApplication.instance

        fun component(): MyApplication = MyApplication.instance

        @JvmStatic
        fun reset() {
            // Runs ToastCleanupTask(0) later on the main thread, never synchronously.
            Handler(Looper.getMainLooper()).post(ToastCleanupTask(0))
        }
    }
}
