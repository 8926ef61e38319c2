/*
 * Function that always returns false, with a shared FALSE_INSTANCE.
 */
package navigation

class FalseSupplier : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }

    companion object {
        @JvmField
        val FALSE_INSTANCE = FalseSupplier()
    }
}
