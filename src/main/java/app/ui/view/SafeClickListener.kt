/*
 * Drops clicks that come within interval ms of the last accepted one; with interval 500, clicks at
 * 1000 and 1300 ms run only once.
 */
package app.ui.view

import android.os.SystemClock
import android.view.View

class SafeClickListener(
    private val interval: Int,
    private val onSafeClick: ClickFunction
) : View.OnClickListener {
    private var lastClickAt = 0L

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickAt < interval) {
            return
        }

        this.lastClickAt = SystemClock.elapsedRealtime()

        onSafeClick.invoke(v)
    }
}
