/*
 * Runs the block first and waits afterwards, so the caller's job stays active through the delay.
 */
package app.util

import kotlinx.coroutines.delay

suspend fun delayedSuspendAction(block: suspend (Any?) -> Unit, value: Any?, delayValue: Long) {
    block.invoke(value)
    delay(delayValue)
}
