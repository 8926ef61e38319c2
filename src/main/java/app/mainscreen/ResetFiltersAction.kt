/*
 * Turns off the full-text filter: type 0 unchecks the activity's filterFulltext control, and any
 * other type sets filterFulltext to DefaultFilter.NONE in the view model's state.
 */
package app.mainscreen

import kotlinx.coroutines.flow.MutableStateFlow

class ResetFiltersAction(
    private val mActivity: MainScreenActivity,
    private val mType: Int
) : Function0<Unit> {
    override fun invoke() {
        if (mType != 0) {
            val itemsUiState = mActivity.viewModel
            var mutableStateFlow: MutableStateFlow<MainScreenUiState>
            var itemsUiState2: MainScreenUiState
            var copy: MainScreenUiState
            // compareAndSet fails if another writer changed the state between the read and the
            // write, so the loop re-reads and copies again and no concurrent update is lost.
            do {
                mutableStateFlow = itemsUiState.uiState
                itemsUiState2 = mutableStateFlow.value
                copy = itemsUiState2.copy(filterFulltext = DefaultFilter.NONE)
            } while (!mutableStateFlow.compareAndSet(itemsUiState2, copy))
        } else {
            mActivity.filterFulltext.isChecked = false
        }
    }
}
