/*
 * Keeps a list of install requests and a name-to-state map. Three sources write the map: Play's
 * session listener, refresh checks of what is installed, and failure callbacks of started
 * installs. Callers add requests, then processRequests starts the missing ones. observe merges the
 * map entry for a request's name with a stream of repeated installed answers. Modules and
 * languages share one map, keyed by module name or language code.
 */
package app.features

import android.content.Context
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.data.models.StaticData
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update

/**
 * The app's on-demand feature and asset modules and its languages, through Play feature delivery.
 * Requests are tracked by name; each one's state follows Play's install sessions.
 */
class FeatureManager(private val context: Context) {
    val splitInstallManager: SplitInstallManager = SplitInstallManagerFactory.create(context)

    /** Shows Play's confirmation for a large download: `startConfirmationDialogForResult(state, activity, code)`. */
    val confirmationDialog: SplitInstallManager get() = splitInstallManager

    /**
     * addRequests appends without removing repeats, so a request added twice is processed twice.
     */
    private val requests = MutableStateFlow<List<InstallRequest>>(emptyList())
    private val states = MutableStateFlow<Map<String, InstallState>>(emptyMap())
    /** Names of installed requests processed again, for observers that are listening then. */
    private val answers = MutableSharedFlow<String>(extraBufferCapacity = 8)

    init {
        splitInstallManager.registerListener { session ->
            val state = stateOf(session)
            // One session can cover several names; each name gets the session's state, replacing
            // whatever was stored for it.
            states.update { current -> current + (session.moduleNames() + session.languages()).associateWith { state } }
        }
    }

    fun setRequests(list: List<InstallRequest>) {
        // States of requests dropped from the list stay in the map.
        requests.value = list
    }

    fun addRequests(list: List<InstallRequest>) {
        requests.update { it + list }
    }

    /** Sets each request's state from what is installed now. */
    fun refresh() {
        states.update { current ->
            current + requests.value.associate {
                // This overwrites any session state for the name; for example, a module still
                // downloading reads DownloadRequiredState until the next session update.
                nameOf(it) to if (isInstalled(it)) InstalledState else DownloadRequiredState
            }
        }
    }

    /** Starts the install of every request that is not installed yet; an installed one answers installed again. */
    fun processRequests() {
        refresh()
        // An installed request may already hold InstalledState, which the distinctUntilChanged in
        // observe would not send again, so answers repeats it.
        requests.value.forEach { if (isInstalled(it)) answers.tryEmit(nameOf(it)) else start(it) }
    }

    /**
     * Returns once the installs are started, not when they end.
     */
    suspend fun awaitRequests() = processRequests()

    /**
     * The states side starts with the current entry, or with InitializingState for a name never
     * seen.
     */
    fun observe(request: InstallRequest): Flow<InstallState> = merge(
        states.map { it[nameOf(request)] ?: InitializingState }.distinctUntilChanged(),
        answers.filter { it == nameOf(request) }.map { InstalledState }
    )

    fun stateFlow(request: InstallRequest): Flow<InstallState> = observe(request)

    /** Requests and installs one module; the flow follows its state. */
    fun install(request: InstallRequest): Flow<InstallState> {
        addRequests(listOf(request))
        // This processes every tracked request, so other missing ones are started again as well.
        processRequests()
        return observe(request)
    }

    /** A module's name, or a language's code (as Play names it in a session). */
    private fun nameOf(request: InstallRequest): String = when (request) {
        is ModuleRequest -> request.name
        is LanguageIndexRequest -> context.resources.getStringArray(R.array.pref_lang_list_values)[request.index]
    }

    /** A language or module is installed when Play installed it or the app ships it. */
    private fun isInstalled(request: InstallRequest): Boolean {
        val name = nameOf(request)
        return if (request is LanguageIndexRequest) {
            // Asset locales match on language only: an asset locale pt-BR has language pt, so it
            // counts for a request named pt.
            name == StaticData.DEFAULT_LANG || name in splitInstallManager.installedLanguages ||
                context.assets.locales.any { Locale.forLanguageTag(it).language == name }
        } else {
            // Modules listed in shipped_modules count as installed without Play.
            name in splitInstallManager.installedModules || name in context.resources.getStringArray(R.array.shipped_modules)
        }
    }

    private fun start(request: InstallRequest) {
        val name = nameOf(request)
        val builder = SplitInstallRequest.newBuilder()
        if (request is LanguageIndexRequest) builder.addLanguage(Locale.forLanguageTag(name)) else builder.addModule(name)
        // Only failure is handled here; progress and success reach states through the session
        // listener.
        splitInstallManager.startInstall(builder.build())
            .addOnFailureListener { e ->
                states.update { it + (name to ErrorMessageState(e.message ?: e.toString())) }
            }
    }

    private fun stateOf(session: SplitInstallSessionState): InstallState = when (session.status()) {
        SplitInstallSessionStatus.PENDING -> InstallPendingState
        SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> ConfirmationRequiredState(session)
        // Multiplying before dividing keeps the percent from truncating to 0: 3,000,000 of
        // 12,000,000 bytes gives 25, and an unknown total of 0 gives 0.
        SplitInstallSessionStatus.DOWNLOADING -> DownloadingState(
            if (session.totalBytesToDownload() > 0) {
                (100 * session.bytesDownloaded() / session.totalBytesToDownload()).toInt()
            } else {
                0
            }
        )
        SplitInstallSessionStatus.DOWNLOADED, SplitInstallSessionStatus.INSTALLING -> InstallCompletedState
        // A finished language session reports LocaleChangedState, so observers of a language get
        // that from the listener, not InstalledState.
        SplitInstallSessionStatus.INSTALLED -> if (session.languages().isNotEmpty()) LocaleChangedState else InstalledState
        SplitInstallSessionStatus.FAILED -> ErrorMessageState("Install failed, error ${session.errorCode()}")
        // A canceled session reads as needing a download, so the request can be processed again.
        SplitInstallSessionStatus.CANCELED -> DownloadRequiredState
        else -> InitializingState
    }
}
