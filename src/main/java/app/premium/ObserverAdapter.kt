/*
 * Wraps one of three callback types as a LiveData Observer, recording which one in kind so
 * onChanged can forward each value with the right cast. It also implements FunctionAdapter: two
 * adapters are equal when their wrapped functions are equal, and hashCode comes from the wrapped
 * function. As a result, adapters built separately around one callback compare as the same
 * observer.
 */
package app.premium

import androidx.lifecycle.Observer
import app.detail.DetailCallback
import app.dispatch.CallbackDispatcher
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class ObserverAdapter private constructor(
    private val function: Any?,
    private val kind: Int
) : Observer<Any?>, FunctionAdapter {

    constructor(function: CallbackDispatcher) : this(function, 0)

    constructor(function: Function1<Any?, Any?>) : this(function, 1)

    constructor(function: DetailCallback) : this(function, 2)

    override fun getFunctionDelegate(): Function<*> = when (kind) {
        0 -> function as CallbackDispatcher
        1 -> function as Function1<Any?, Any?>
        else -> function as DetailCallback
    }

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> (function as CallbackDispatcher).invoke(value)
            1 -> (function as Function1<Any?, Any?>).invoke(value)
            else -> (function as DetailCallback).invoke(value)
        }
    }

    override fun equals(other: Any?): Boolean {
        val delegate = when (kind) {
            // Equality compares the other adapter's delegate, not its kind, so adapters of
            // different kinds wrapping the same object are equal.
            0 -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
            1 -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
            else -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
        }
        return delegate
    }

    override fun hashCode(): Int = when (kind) {
        0 -> (function as CallbackDispatcher).hashCode()
        1 -> function.hashCode()
        else -> (function as DetailCallback).hashCode()
    }
}
