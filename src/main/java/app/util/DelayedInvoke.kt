/*
 * Waits 600 milliseconds, then calls the handler; cancelling the coroutine during the wait skips
 * the call.
 */
package app.util

import app.mainscreen.ClickOrScrollHandler
import kotlinx.coroutines.delay

object DelayedInvoke {
    suspend fun delayedInvoke(handler: ClickOrScrollHandler, value: Any?) {
        delay(600L)
        handler.invoke(value)
    }
}
