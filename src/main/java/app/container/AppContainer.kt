package app.container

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

    fun getString(id: Int, vararg formatArgs: Any): String = MyApplication.appContext.getString(id, *formatArgs)

    companion object {
        @JvmStatic
        fun showToast(helper: AppContainer, text: CharSequence) {
            Handler(Looper.getMainLooper()).post {
                MyApplication.toast?.cancel()
                MyApplication.toast = Toast.makeText(MyApplication.appContext, text, Toast.LENGTH_SHORT).also { it.show() }
            }
        }

        @JvmStatic
        fun reset() {
            Handler(Looper.getMainLooper()).post(ToastCleanupTask(0))
        }
    }
}
