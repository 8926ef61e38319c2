/*
 * Builds a Pair from two values in argument order.
 */
package app.livedata

internal object PairFactory : (Any?, Any?) -> Pair<Any?, Any?> {
    override fun invoke(value1: Any?, value2: Any?): Pair<Any?, Any?> {
        return Pair(value1, value2)
    }
}
