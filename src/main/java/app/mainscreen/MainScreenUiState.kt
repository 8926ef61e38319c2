/*
 * Immutable main-screen state: a count, a hidden-filter flag and two filter states.
 */
package app.mainscreen

data class MainScreenUiState(
    val fullTextActiveCountFromInstall: Int,
    val isHiddenFilter: Boolean,
    val filterName: FilterNameState,
    val filterFulltext: FulltextState
)
