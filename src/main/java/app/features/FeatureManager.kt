package app.features

import android.content.Context
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory

/** The app's on-demand feature and asset modules, through Play feature delivery. */
class FeatureManager(context: Context) {
    val splitInstallManager: SplitInstallManager = SplitInstallManagerFactory.create(context)
}
