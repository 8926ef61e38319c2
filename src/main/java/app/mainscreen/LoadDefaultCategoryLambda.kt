package app.mainscreen

import com.sylerel.medical.app.data.models.CategoryInfo

class LoadDefaultCategoryLambda(
    private val fragment: MainScreenActivity
) {
    suspend operator fun invoke() {
        // This is the same default CategoryInfo as in RestartDefaultCategoryLambda.
        MainScreenActivity.loadCategoryInfo(
            fragment,
            CategoryInfo(0, "")
        )
    }
}
