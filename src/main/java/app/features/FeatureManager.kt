package app.features

import android.content.Context
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * The app's on-demand feature and asset modules, through Play feature delivery. Requested modules
 * are tracked by name; each one's state follows Play's install sessions.
 */
class FeatureManager(context: Context) {
    val splitInstallManager: SplitInstallManager = SplitInstallManagerFactory.create(context)

    /** Shows Play's confirmation for a large download: `startConfirmationDialogForResult(state, activity, code)`. */
    val confirmationDialog: SplitInstallManager get() = splitInstallManager

    private val requests = MutableStateFlow<List<LocalizedStringRequest>>(emptyList())
    private val states = MutableStateFlow<Map<String, ErrorState>>(emptyMap())

    init {
        splitInstallManager.registerListener { session ->
            val state = stateOf(session)
            states.update { current -> current + session.moduleNames().associateWith { state } }
        }
    }

    fun setRequests(list: List<LocalizedStringRequest>) {
        requests.value = list
    }

    fun addRequests(list: List<LocalizedStringRequest>) {
        requests.update { it + list }
    }

    /** Sets each requested module's state from what is installed now. */
    fun refresh() {
        val installed = splitInstallManager.installedModules
        states.update { current ->
            current + requests.value.associate {
                it.name to if (it.name in installed) InstalledState else DownloadRequiredState
            }
        }
    }

    /** Starts the install of every requested module that is not installed yet. */
    fun processRequests() {
        refresh()
        val installed = splitInstallManager.installedModules
        requests.value.filter { it.name !in installed }.forEach { start(it.name) }
    }

    fun observe(request: LocalizedStringRequest): Flow<ErrorState> =
        states.map { it[request.name] ?: InitializingState }.distinctUntilChanged()

    /** Requests and installs one module; the flow follows its state. */
    fun install(request: LocalizedStringRequest): Flow<ErrorState> {
        addRequests(listOf(request))
        processRequests()
        return observe(request)
    }

    private fun start(name: String) {
        splitInstallManager.startInstall(SplitInstallRequest.newBuilder().addModule(name).build())
            .addOnFailureListener { e ->
                states.update { it + (name to ErrorMessageState(e.message ?: e.toString())) }
            }
    }

    private fun stateOf(session: SplitInstallSessionState): ErrorState = when (session.status()) {
        SplitInstallSessionStatus.PENDING -> InstallPendingState
        SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> ConfirmationRequiredState(session)
        SplitInstallSessionStatus.DOWNLOADING -> DownloadingState(
            if (session.totalBytesToDownload() > 0) {
                (100 * session.bytesDownloaded() / session.totalBytesToDownload()).toInt()
            } else {
                0
            }
        )
        SplitInstallSessionStatus.DOWNLOADED, SplitInstallSessionStatus.INSTALLING -> InstallCompletedState
        SplitInstallSessionStatus.INSTALLED -> if (session.languages().isNotEmpty()) LocaleChangedState else InstalledState
        SplitInstallSessionStatus.FAILED -> ErrorMessageState("Install failed, error ${session.errorCode()}")
        SplitInstallSessionStatus.CANCELED -> DownloadRequiredState
        else -> InitializingState
    }
}
