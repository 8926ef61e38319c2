package app.mainscreen

import app.util2.AppUtils

/**
 * Equality compares all four fields.
 */
data class MainScreenUiState(
    val fullTextActiveCountFromInstall: Int,
    val isHiddenFilter: Boolean,
    val filterName: EventBus,
    val filterFulltext: AppUtils
)
