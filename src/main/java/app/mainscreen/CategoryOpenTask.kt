/*
 * Opens a category: reports its id and name to TrackerUtils, stores it on the activity's view
 * model, then restarts loader 0 so the list is rebuilt.
 */
package app.mainscreen

import android.os.Bundle
import app.util.Logger
import com.sylerel.medical.app.data.models.CategoryInfo
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import java.util.Objects

class CategoryOpenTask(
    private val categoryInfo: CategoryInfo,
    private val mainActivity: MainScreenActivity
) {
    suspend operator fun invoke(): Any {
        // debug-level trace; only the category's string form is built, the result is not used
        if (Logger.isLoggable(3)) {
            Objects.toString(categoryInfo)
        }

				TrackerUtils.goInCategory(categoryInfo.id, categoryInfo.name)

        val viewModel = mainActivity.viewModel
        // The view model is updated before the loader restart, so anything the restarted loader
        // reads from it already holds the new category.
        viewModel.category = categoryInfo
        // Loader id 0 is used with an empty Bundle, and mainActivity serves as the callbacks.
        return mainActivity.supportLoaderManager.restartLoader(0, Bundle(), mainActivity)
    }
}
