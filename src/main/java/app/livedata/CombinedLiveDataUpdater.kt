/*
 * Emits a pair into the MediatorLiveData only once both sources hold a value, then clears both.
 * Each emitted pair therefore consumes exactly one value from each source.
 */
package app.livedata

import androidx.lifecycle.MediatorLiveData

internal class CombinedLiveDataUpdater(
    private val first: ZipSource,
    private val second: ZipSource,
    private val zipper: PairFactory,
    private val result: MediatorLiveData<Pair<Any?, Any?>>
) : () -> Unit {
    override fun invoke() {
        if (!first.hasValue) return
        if (!second.hasValue) return
        val value1 = first.value
        val value2 = second.value
        val pair = Pair(value1, value2)
        first.value = null
        first.hasValue = false
        second.value = null
        second.hasValue = false
        result.value = pair
    }
}
