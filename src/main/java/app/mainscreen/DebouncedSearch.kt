package app.mainscreen

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf

class DebouncedSearch(private val activity: MainScreenActivity, private val query: String?) {
    suspend fun run() {
        // A null query does nothing, and no chip binder is created.
        if (query != null) {
            // The query waits 500 ms; a newer query cancels this run before it reaches the binder.
            delay(500L)
            flowOf(query).collect(FulltextChipBinder(activity, QUERY_MODE))
        }
    }

    private companion object {
        private const val QUERY_MODE = 1
    }
}
