/*
 * Same steps as LoadDefaultCategoryLambda: passes CategoryInfo(0, "") to
 * MainScreenActivity.loadCategoryInfo for the given activity.
 */
package app.mainscreen

import com.sylerel.medical.app.data.models.CategoryInfo

class RestartDefaultCategoryLambda(
    private val activity: MainScreenActivity
) {
    suspend operator fun invoke() {
        MainScreenActivity.loadCategoryInfo(
            activity,
            CategoryInfo(0, "")
        )
    }
}
