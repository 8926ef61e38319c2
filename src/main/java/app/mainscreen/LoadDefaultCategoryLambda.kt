/*
 * Loads a default category, CategoryInfo(0, ""), into the given activity through
 * MainScreenActivity.loadCategoryInfo.
 */
package app.mainscreen

import com.sylerel.medical.app.data.models.CategoryInfo

class LoadDefaultCategoryLambda(
    private val activity: MainScreenActivity
) {
    suspend operator fun invoke() {
        MainScreenActivity.loadCategoryInfo(
            activity,
            CategoryInfo(0, "")
        )
    }
}
