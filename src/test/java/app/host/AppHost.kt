/*
 * Drives the whole app in a Robolectric test as a phone would. launch starts the manifest's
 * content providers and a test WorkManager once per application object, resets static state that a
 * new process would not have, and starts the launcher activity. Activities sit on a stack of
 * ActivityControllers; settle repeatedly idles the main looper, draws the windows, reports WebView
 * page loads, answers permission, camera and gallery requests, runs started services and
 * activities, and pops finished ones until nothing changes. The actions tap, touch, type, link,
 * back, runWork and tapNotification each end in settle, while find, texts and dump read the views
 * of the current activity, shown dialogs and popups.
 */
package app.host

import android.app.Activity
import android.app.IntentService
import android.app.Service
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.util.PremiumBayPack
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Runs the app under Robolectric as Android would: the content providers and the launcher activity of
 * the manifest, then every activity and service the app starts, with the main looper's clock moving on
 * while it works.
 */
class AppHost {
    companion object {
        /**
         * Robolectric gives each test a new application, so the identity check below fails once
         * per test and starts the providers again; relaunches within the same test skip it.
         */
        private var providersStartedFor: Any? = null
        /**
         * The host launched last; a new launch closes its activities before starting its own.
         */
        private var running: AppHost? = null
    }

    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * The last reported client and URL of each WebView, so each load is reported once; weak keys
     * let discarded WebViews be collected.
     */
    private val pageLoads = java.util.WeakHashMap<WebView, Pair<android.webkit.WebViewClient?, String?>>()

    /**
     * The top of the stack; throws NoSuchElementException while no activity is running.
     */
    val current: Activity get() = stack.last().get()

    fun launch(intent: Intent? = null, settle: Boolean = true): AppHost {
        if (providersStartedFor !== app) {
            providersStartedFor = app
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
            // Work runs on the calling thread, and the test driver makes delayed work due (work-testing).
            WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        }
        // Activities of an earlier host would otherwise stay started next to the new ones.
        running?.close()
        running = this
        // Installed before any activity starts, so keystore calls made during start-up find the
        // provider.
        AndroidKeyStoreProvider.install()
        // The phone is online, as a real one mostly is; the app, created before this, reads it again.
        val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)
        // Only the internet capability is added to a new capabilities object for the active
        // network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
            })
        com.sylerel.medical.app.application.MyApplication.instance.networkMonitor.refreshConnectivity()
        // A new process reads its stored settings again, starts its ads anew and opens its databases and file roots again.
        com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper::class.java.getDeclaredField("isLoaded")
            .apply { isAccessible = true }.set(null, false)
        com.sylerel.medical.app.ads.AdsManager::class.java.getDeclaredField("s_AdsManager")
            .apply { isAccessible = true }.set(null, null)
        // Fields are matched by the simple name of their type, so every static of that database
        // type in QaDatabaseHolder is cleared, whatever its name.
        Class.forName("app.qa.QaDatabaseHolder").declaredFields.filter { it.type.simpleName == "QAWithCitationDatabase" }
            .forEach { it.isAccessible = true; it.set(null, null) }
        PremiumBayPack.isUnpacked = false
        com.sylerel.medical.app.data.models.StaticData::class.java.getDeclaredField("isLoaded").apply { isAccessible = true }
            .set(com.sylerel.medical.app.data.models.StaticData, false)
        // Settings are loaded again only after isLoaded has been cleared, and before the activity
        // starts and reads them.
        com.sylerel.medical.app.data.models.StaticData.loadSettings(app)
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // A phone has been up for a while when the app starts; the clock here starts near zero.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(1, java.util.concurrent.TimeUnit.MINUTES)
        // With no intent given, the package's launcher intent is used; the !! fails when the
        // manifest has none.
        start(intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // With settle false the first screen is returned before its posted work runs, which lets
        // the start command dump it before it moves on.
        return if (settle) settle() else this
    }

    /** Stops the activities of an earlier launch (a test before), which a new process would not have. */
    private fun close() {
        // Reversed, so the top activity stops first; activities that are not LifecycleOwners are
        // skipped, and errors from pause or stop are ignored.
        stack.asReversed().forEach { c ->
            val state = (c.get() as? androidx.lifecycle.LifecycleOwner)?.lifecycle?.currentState ?: return@forEach
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) runCatching { c.pause() }
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) runCatching { c.stop() }
        }
        stack.clear()
    }

    /** Lets the app work until nothing new happens for a while, or the time is up. */
    fun settle(millis: Long = 8000): AppHost {
        // Two limits apply: millis of real time, and 20 quiet rounds in a row; each round moves
        // the looper clock 50 ms, so a quiet spell covers at least one second of app time.
        val end = System.currentTimeMillis() + millis
        var quiet = 0
        while (System.currentTimeMillis() < end && quiet < 20) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            var busy = false
            // Guarded because roots reads current, which throws on an empty stack; computeScroll
            // lets scrollers advance as they would between frames.
            if (stack.size > 0) roots().forEach { root ->
                views(root).forEach { it.computeScroll(); if (it is WebView && reportPageLoad(it)) busy = true }
                drawFrame(root)
            }
            val shadowApp = shadowOf(app)
            // Each round handles at most one result request, one service and one activity, and
            // each counts as activity that resets the quiet count.
            if (stack.size > 0 && answerForResult(current)) busy = true
            shadowApp.nextStartedService?.let { runService(it); busy = true }
            shadowApp.nextStartedActivity?.let { start(it); busy = true }
            // Finished activities are destroyed from the top, and the one beneath is restarted and
            // resumed, as a real back navigation brings it forward.
            while (stack.size > 0 && stack.last().get().isFinishing) {
                stack.removeAt(stack.size - 1).pause().stop().destroy()
                stack.lastOrNull()?.restart()?.resume()
                busy = true
            }
            // A looper that still has work after the 50 ms idle also keeps the loop going.
            if (!shadowOf(Looper.getMainLooper()).isIdle) busy = true
            quiet = if (busy) 0 else quiet + 1
            // The real sleep gives background threads, such as network answers, time to post their
            // results to the looper.
            Thread.sleep(20)
        }
        return this
    }

    private var frame: Bitmap? = null

    /** Draws the window as a device draws each frame; animations that run in draw (MotionLayout) move on. */
    private fun drawFrame(root: View) {
        // A view not yet laid out has no size, and a zero-size bitmap cannot be created.
        if (root.width == 0 || root.height == 0) return
        // One bitmap is reused while it is large enough; for example a 1080×1920 frame serves a
        // smaller dialog, and only a larger window makes a new bitmap.
        val bitmap = frame?.takeIf { it.width >= root.width && it.height >= root.height }
            ?: Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { frame = it }
        root.draw(Canvas(bitmap))
    }

    /**
     * Has a WebView tell its client of each page load, as a real WebView would; a page it loaded before the
     * host saw it is loaded again for that.
     */
    private fun reportPageLoad(view: WebView): Boolean {
        // The pair of client and URL identifies a load; put returns the earlier pair, so an
        // unchanged pair means this load was already reported.
        val load = shadowOf(view).webViewClient to shadowOf(view).lastLoadedUrl
        if (pageLoads.put(view, load) == load) return false
        val shadow = shadowOf(view)
        // The client is told of the page start and finish before the page is loaded again.
        shadow.performSuccessfulPageLoadClientCallbacks()
        // The most specific record is replayed: data with a base URL first, then plain data, then
        // the URL.
        shadow.lastLoadDataWithBaseURL?.run { view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl) }
            ?: shadow.lastLoadData?.run { view.loadData(data, mimeType, encoding) }
            ?: shadow.lastLoadedUrl?.let { view.loadUrl(it) }
        return true
    }

    /** The loaded HTML of a WebView as plain text. */
    private fun pageText(view: WebView): String {
        val asset = shadowOf(view).lastLoadedUrl?.takeIf { it.startsWith("file:///android_asset/") }
            ?.let { url -> view.context.assets.open(url.substring(22)).reader().use { it.readText() } }
        // An https page is read from what the client's shouldInterceptRequest serves; a null
        // response falls through to the loaded data.
        val served = shadowOf(view).lastLoadedUrl?.takeIf { it.startsWith("https://") }
            ?.let { shadowOf(view).webViewClient.shouldInterceptRequest(view, request(it))?.data?.reader()?.use { it.readText() } }
        // Without asset, served page or loaded data, the WebView counts as having no text.
        val html = asset ?: served ?: shadowOf(view).lastLoadDataWithBaseURL?.data ?: shadowOf(view).lastLoadData?.data ?: return ""
        // The last evaluated script is appended with its whitespace collapsed, so texts show what
        // the page was told to run.
        val script = shadowOf(view).lastEvaluatedJavascript?.let { " (script run: ${it.replace(Regex("\\s+"), " ")})" } ?: ""
        // Style, script and head elements go with their content, tags become spaces, fromHtml
        // decodes entities, and whitespace runs collapse; for example "<p>A&amp;B</p>" gives
        // "A&B".
        return html.replace(Regex("(?is)<(style|script|head)\\b.*?</\\1>"), " ").replace(Regex("<[^>]*>"), " ")
            .let { android.text.Html.fromHtml(it, 0).toString() }.replace(Regex("\\s+"), " ").trim() + script
    }

    /**
     * A minimal main-frame GET request with no headers, passed to the client as a user's tap would
     * produce.
     */
    private fun request(url: String) = object : android.webkit.WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** The image file that the camera takes or the gallery gives (the start command's photo step). */
    var image: File? = null
    /**
     * An identity set of permission requests already answered, since the shadow keeps reporting
     * the last request after it is granted.
     */
    private val answeredPermissions = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Any, Boolean>())

    /**
     * Answers what an activity asks of other apps for a result, as they would on a phone: the user grants an asked
     * permission, the camera writes the image into the given URI, the gallery returns the image's URI.
     */
    private fun answerForResult(activity: Activity): Boolean {
        // A permission request is answered before any camera or gallery request, and only once per
        // request object.
        val shadow = shadowOf(activity)
        shadow.lastRequestedPermission?.takeIf { answeredPermissions.add(it) }?.let { request ->
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            // Every requested permission is reported as granted, with one result per permission.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            return true
        }
        // Without an image, camera and gallery requests stay queued and are tried again on later
        // rounds.
        val file = image
        // Requests that no app here answers (and those of an earlier launch) are passed over.
        while (shadow.peekNextStartedActivityForResult()?.intent?.action.let {
                it != null && it != android.provider.MediaStore.ACTION_IMAGE_CAPTURE && it != Intent.ACTION_GET_CONTENT }) {
            // Reading this property removes the head request from the queue; the loop stops at a
            // null action or at a camera or gallery request.
            shadow.nextStartedActivityForResult
        }
        val request = shadow.peekNextStartedActivityForResult() ?: return false
        when (request.intent.action) {
            android.provider.MediaStore.ACTION_IMAGE_CAPTURE -> if (file != null) {
                @Suppress("DEPRECATION")
                val uri = request.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
                // The image bytes are copied into the EXTRA_OUTPUT URI through the content
                // resolver, as a camera app writes its photo, before the result is delivered.
                app.contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
                // The request leaves the queue before its result is delivered.
                shadow.nextStartedActivityForResult
                shadow.receiveResult(request.intent, Activity.RESULT_OK, null)
                return true
            }
            Intent.ACTION_GET_CONTENT -> if (file != null) {
                shadow.nextStartedActivityForResult
                // The gallery's answer carries a file URI of the image as the result data.
                shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
                return true
            }
        }
        return false
    }

    private fun start(intent: Intent) {
        // An intent that names or resolves to no component is only printed and not started.
        val component = intent.component ?: intent.resolveActivity(app.packageManager) ?: return println("== started $intent")
        val type = Class.forName(component.className)
        // Components that are not activities, such as a service given as the component, are
        // ignored here.
        if (!Activity::class.java.isAssignableFrom(type)) return
        // The activity below is paused and stopped before the new one is set up, keeping a single
        // resumed activity.
        stack.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        stack.add(Robolectric.buildActivity(type as Class<Activity>, intent).setup())
    }

    private fun runService(intent: Intent) {
        // Services need an explicit component; the !! fails for an implicit service intent.
        val type = Class.forName(intent.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(type as Class<Service>, intent).create().get()
        // onHandleIntent is protected, so it is invoked by reflection, on a separate thread that
        // the host waits for before going on.
        if (service is IntentService) {
            val handle = IntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            handle.isAccessible = true
            Thread { handle.invoke(service, intent) }.apply { start(); join() }
        } else {
            // Other services get one start command with no flags and start id 1.
            service.onStartCommand(intent, 0, 1)
        }
    }

    private fun roots(): List<View> {
        // Only dialogs still showing count, as their window's decor view.
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        // Popup windows are picked out of the window manager's root views by the simple class name
        // of their decor view.
        val popups = WindowManagerGlobal.getInstance().windowViews.filter { it.javaClass.simpleName == "PopupDecorView" }
        // The activity window comes first, so in find the dialogs and popups above it win.
        return listOf(current.window.decorView) + dialogs + popups
    }

    private fun idName(view: View): String =
        if (view.id == View.NO_ID) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")

    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        // Depth-first, parent before children, so later entries are deeper or later siblings.
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    private fun shown(view: View): Boolean = view.isShown

    fun find(name: String): View? {
        val all = roots().flatMap { views(it) }.filter { shown(it) }
        // Matching goes from strict to loose: id name, exact text, contained text, content
        // description; within each step the last match wins.
        return all.lastOrNull { idName(it) == name }
            ?: all.lastOrNull { it is TextView && it.text.toString() == name }
            ?: all.lastOrNull { it is TextView && it.text.toString().contains(name) }
            ?: all.lastOrNull { it.contentDescription?.toString() == name }
    }

    fun tap(name: String): AppHost {
        var view = find(name) ?: error("no view $name")
        // A non-clickable view such as a label is replaced by its nearest clickable ancestor,
        // stopping at a row of an AdapterView.
        while (!view.isClickable && view.parent is View && view.parent !is AdapterView<*>) view = view.parent as View
        val list = view.parent as? AdapterView<*>
        // A row that is not clickable itself is clicked through its list, which calls the item
        // click listener with the row's position.
        if (list != null && !view.isClickable) list.performItemClick(view, list.getPositionForView(view), 0) else view.performClick()
        return settle()
    }

    /** Touches the view at a point given as fractions of its width and height. */
    fun touch(name: String, x: Float, y: Float): AppHost {
        val view = find(name) ?: error("no view $name")
        // Down and up share one time, making a tap with no movement.
        val time = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            // x and y are fractions; for example 0.5 and 0.25 on a 200×100 view touch the point
            // (100, 25).
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, view.width * x, view.height * y, 0))
        }
        return settle()
    }

    /** Follows a link of the shown WebView's page as a tap on it in a real WebView would. */
    fun link(url: String): AppHost {
        // The last shown WebView is the one drawn topmost, and last() throws when none is shown.
        val view = roots().flatMap { views(it) }.last { it is WebView && shown(it) } as WebView
        // A javascript: link calls the page's bridge object (addJavascriptInterface), as the page's script would.
        val call = Regex("javascript:(\\w+)\\.(\\w+)\\(\\)").matchEntire(url)
        // Only methods without arguments can be called this way; other links go to the client's
        // shouldOverrideUrlLoading.
        if (call != null) shadowOf(view).getJavascriptInterface(call.groupValues[1]).let { it.javaClass.getMethod(call.groupValues[2]).invoke(it) }
        else shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request(url))
        return settle()
    }

    /** Lets the app work until the condition on the shown texts holds, or 30 s pass (answers come over the network). */
    fun waitFor(condition: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + 30_000
        // Settling in steps of 500 ms means the condition is checked about twice per second of
        // real time.
        while (!condition(texts()) && System.currentTimeMillis() < end) settle(500)
        return texts()
    }

    fun type(name: String, text: String): AppHost {
        // A SearchView gets the query submitted, as on pressing search; an EditText only gets its
        // text set.
        when (val view = find(name) ?: error("no view $name")) {
            is SearchView -> view.setQuery(text, true)
            is EditText -> view.setText(text)
            else -> error("$name takes no text")
        }
        return settle()
    }

    /** Presses the back key, as a user would. */
    fun back(): AppHost {
        // Key down then up is what back handling waits for before it acts.
        for (action in listOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP)) {
            current.window.decorView.dispatchKeyEvent(android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK))
        }
        return settle()
    }

    /** The texts shown now, each with the id name of its view: "id: text". */
    fun texts(): List<String> = roots().flatMap { views(it) }
        .filter { shown(it) && (it is TextView && it.text.isNotEmpty() || it is WebView && pageText(it).isNotEmpty()) }
        .map { "${idName(it)}: ${if (it is WebView) "[${it.settings.defaultFontSize}px] ${pageText(it)}" else (it as TextView).text}" }

    fun dump(): AppHost {
        println("== ${current.javaClass.simpleName}")
        texts().forEach { println(it) }
        notifications().forEach { println("notification: ${it.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)}") }
        // Only work still waiting is listed, by its tags.
        WorkManager.getInstance(app).getWorkInfos(androidx.work.WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
            .forEach { println("scheduled: ${it.tags.joinToString()}") }
        return this
    }

    fun notifications(): List<android.app.Notification> =
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications

    /** Makes the enqueued work of [tag] due, as its delay passing would, and lets it run. */
    fun runWork(tag: String): AppHost {
        // The test driver exists because launch initialised the test WorkManager.
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // Only enqueued work of the tag is made due; running or finished work is left alone.
        WorkManager.getInstance(app).getWorkInfosByTag(tag).get().filter { it.state == WorkInfo.State.ENQUEUED }
            .forEach { driver.setInitialDelayMet(it.id) }
        return settle()
    }

    /** Taps the newest notification. */
    fun tapNotification(): AppHost {
        // Sending the content intent records the start on the shadow application, and settle then
        // starts the activity; last() throws when there is no notification.
        notifications().last().contentIntent.send()
        return settle()
    }

    fun screenshot(file: String): AppHost {
        val root = current.window.decorView
        // maxOf keeps a window with no size from failing bitmap creation; it then gives a 1×1
        // image.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(file).absoluteFile.parentFile?.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect on the result.
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot $file")
        return this
    }
}

/** Gives the app the remote settings of [json] (the remoteconfig.file setting), or its defaults again for null. */
fun remoteConfig(json: String?) {
    if (json == null) {
        System.clearProperty("remoteconfig.file")
    } else {
        // The JSON goes to a new temporary file whose path is put into the remoteconfig.file
        // property.
        System.setProperty("remoteconfig.file", File.createTempFile("remoteconfig", ".json").apply { writeText(json) }.path)
    }
    app.config.RemoteConfig.instance = null
}

/** Runs [block] with the remote settings of [json]. */
fun <T> withRemoteConfig(json: String, block: () -> T): T {
    // The finally block clears the settings again even when block throws, so later tests start
    // from the defaults.
    remoteConfig(json)
    try {
        return block()
    } finally {
        remoteConfig(null)
    }
}
