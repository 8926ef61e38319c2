/*
 * Writes !enabled into the view model's state through StateFlow update, which retries if another
 * writer races it.
 */
package app.mainscreen

import kotlinx.coroutines.flow.update

/**
 * isHiddenFilter is the inverse of enabled. Passing true shows the filter.
 */
class UpdateHiddenFilterFlag(
    private val viewModel: MainScreenViewModel,
    private val enabled: Boolean
) {
    fun run() {
        viewModel.state.update { it.copy(isHiddenFilter = !enabled) }
    }
}
