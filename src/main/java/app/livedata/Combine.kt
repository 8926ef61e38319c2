/*
 * Merges four LiveData sources through one transform.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/** Combines four sources; emits once each has a value, then on every change. */
fun <A, B, C, D, R> combine(
    a: LiveData<A>,
    b: LiveData<B>,
    c: LiveData<C>,
    d: LiveData<D>,
    transform: (A?, B?, C?, D?) -> R,
): LiveData<R> = MediatorLiveData<R>().apply {
    val sources = listOf(a, b, c, d)
    val update = { _: Any? ->
        if (sources.all { it.isInitialized }) {
            value = transform(a.value, b.value, c.value, d.value)
        }
    }
    // A MediatorLiveData observes its sources only while it has active observers.
    sources.forEach { addSource(it, update) }
}
