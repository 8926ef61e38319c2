/*
 * Application class that publishes itself through static fields as soon as it is constructed. It
 * holds lazily built services (remote config, a database helper, a network observer and a
 * LanguageRepositoryHolder) and owns a main-thread coroutine scope. Each accessor casts its lazy
 * value to the expected type, so the first call creates the service. The companion exposes many
 * aliases for the same instance, context and container. restartApp clears shared state through
 * clearState and then relaunches the app at FirstPrepare.
 */
package com.sylerel.medical.app.application

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.container.AppContainer
import app.database.fts.RefContentDbHelper
import app.di.AppCoroutineExceptionHandler
import app.di.BaseApplication
import app.di.InitializerFactory
import app.config.RemoteConfig
import app.language.LanguageRepositoryHolder
import app.network.NetworkObserver
import app.rating.ValueSupplier
import app.util.LazyHolder
import app.util.Logger
import com.sylerel.medical.app.data.models.StaticData
import com.google.android.play.core.splitcompat.SplitCompat
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class MyApplication : BaseApplication() {
    /**
     * None of these values is built until its getter is first read. The getters below cast
     * unchecked, so a supplier returning another type fails with ClassCastException at that first
     * read.
     */
    private val remoteConfigLazy = lazy(ValueSupplier(4))
    /**
     * A LazyHolder whose helper clearState closes before setting the value back to null.
     */
    val dbHelperHolder = LazyHolder(InitializerFactory(this, 0))
    private val networkObserverLazy = kotlin.lazy(ValueSupplier(5))
    private val featureManagerLazy = kotlin.lazy(InitializerFactory(this, 1))

    /**
     * SupervisorJob keeps one failed child from cancelling the rest of the scope. Uncaught
     * coroutine errors go to AppCoroutineExceptionHandler.
     */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob() + AppCoroutineExceptionHandler(CoroutineExceptionHandler.Key))

    override fun onCreate() {
        super.onCreate()
        StaticData.loadSettings(this)
        // Reading the observer here creates it at startup rather than on first use elsewhere.
        getNetworkObserver()
        Logger.level = 1
        Logger.initLevels()
        Logger.isLoggable(Log.INFO)
    }

    public override fun attachBaseContext(base: Context) {
        Logger.isLoggable(Log.DEBUG)
        super.attachBaseContext(base)
        // Called after super.attachBaseContext, so the base context is already attached to this
        // application when split code is installed.
        SplitCompat.install(this)
    }

    /**
     * Runs at construction, before attachBaseContext and onCreate. Note that appContext is this
     * application object, not the base context.
     */
    init {
        instance = this
        appContext = this
    }

    fun getNetworkObserver(): NetworkObserver {
        return this.networkObserverLazy.value as NetworkObserver
    }

    fun getFeatureManager(): LanguageRepositoryHolder {
        return this.featureManagerLazy.value as LanguageRepositoryHolder
    }

    fun featureManager(): LanguageRepositoryHolder = getFeatureManager()

    fun getSettings(): RemoteConfig {
        return this.remoteConfigLazy.value as RemoteConfig
    }

    fun config(): RemoteConfig = getSettings()

    val config: RemoteConfig get() = getSettings()
    val appScope: CoroutineScope get() = scope
    val applicationScope: CoroutineScope get() = scope
    val networkMonitor: NetworkObserver get() = getNetworkObserver()

    /**
     * clearState runs first in both branches. Below Android 10 the relaunch is scheduled 500 ms
     * later through AlarmManager with an immutable PendingIntent. From Android 10 on, FirstPrepare
     * is started directly as a new task that clears the existing one. In both cases the calling
     * activity is finished.
     */
    fun restartApp(activity: AppCompatActivity) {
        val intent = Intent(activity, FirstPrepare::class.java)
        clearState()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val pendingIntent =
                PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + 500,
                pendingIntent
            )
            activity.finish()
            return
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        activity.finish()
    }

    companion object {
        @JvmField
        val container: AppContainer = AppContainer(8)
        /**
         * Reading this or appContext before the constructor has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
        @JvmField
        var toast: Toast? = null
        lateinit var appContext: Context

        /**
         * The same object as container.
         */
        @JvmField
        val helper: AppContainer = container
        val remoteConfig: RemoteConfig get() = instance.getSettings()
        val context: Context get() = appContext

        fun context(): Context = appContext

        fun appContext(): Context = appContext

        fun instance(): MyApplication = instance

        fun getHelper(): AppContainer = helper

        val appContainer: AppContainer get() = container

        /**
         * Unlike the appContainer property, this function and getComponent return the application
         * instance, not the AppContainer.
         */
        fun appContainer(): MyApplication = instance

        fun getComponent(): MyApplication = instance

        fun currentContext(): Context = appContext

        fun applicationContext(): Context = appContext

        @JvmName("instanceOf")
        fun getInstance(): MyApplication = instance

        @JvmName("appContextOf")
        fun getAppContext(): Context = appContext

        @JvmName("contextOf")
        fun getContext(): Context = appContext

        fun getString(id: Int, vararg formatArgs: Any): String = appContext.getString(id, *formatArgs)

        fun string(id: Int, vararg formatArgs: Any): String = appContext.getString(id, *formatArgs)

        fun getStringResource(id: Int): String = appContext.getString(id)

        /**
         * Resets AppContainer and closes the helper's databases. It then clears the holder's value
         * while holding a lock on the holder. Requires instance to be set.
         */
        fun clearState() {
            AppContainer.reset()
            (instance.dbHelperHolder.get() as RefContentDbHelper).closeDatabases()
            synchronized(instance.dbHelperHolder) {
                instance.dbHelperHolder.value = null
            }
        }
    }
}
