/*
 * Holds the copy buffer size, computed once on first access and cast to Int.
 */
package app.database.fts

import app.rating.ValueSupplier

/**
 * Copy buffer size in bytes, smaller on low-end devices.
 */
object BufferSizeHolder {
    val size: Lazy<Int> = lazy { ValueSupplier(23).invoke() as Int }
}
