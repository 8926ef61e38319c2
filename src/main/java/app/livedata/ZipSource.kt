/*
 * Per-source state for zipping LiveData: each observer records its source's latest value, marks it
 * present and calls updater to try to emit.
 */
package app.livedata

import androidx.lifecycle.Observer

/**
 * The latest value of one source of a zip, until the pair is emitted.
 */
class ZipSource {
    var hasValue = false
    var value: Any? = null
}

/**
 * Stores each emission of a zipped source and lets the updater try to emit the pair.
 */
class ZipSourceObserver(
    private val source: ZipSource,
    private val updater: () -> Unit,
    private val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Value and flag are set before updater runs, so the updater sees this emission; a newer
        // value overwrites one not yet emitted.
        source.value = value
        source.hasValue = true
        updater()
    }
}
