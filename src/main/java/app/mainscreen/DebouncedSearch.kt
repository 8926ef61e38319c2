package app.mainscreen

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOf

@OptIn(FlowPreview::class)
class DebouncedSearch(private val activity: MainScreenActivity, private val query: String?) {
    suspend fun run() {
        // A null query does nothing, and no chip binder is created.
        if (query != null) {
            // Debounce always emits the latest value, so the single query still reaches the
            // binder.
            flowOf(query).debounce(500L).collect(FulltextChipBinder(activity, CHIP_FULLTEXT))
        }
    }

    private companion object {
        private const val CHIP_FULLTEXT = 1
    }
}
