/*
 * Wraps a block as a () -> Unit function; each invoke runs the block.
 */
package app.mainscreen

/**
 * The accept callback of the privacy policy dialog: runs the given block.
 */
class ConsentCallback(private val kind: Int, private val block: () -> Unit) : () -> Unit {
    override fun invoke() {
        block()
    }
}
