/*
 * Sets the view's click listener to a SafeClickListener wrapping action in a ClickFunction, with
 * intervalMs passed on as an Int.
 */
package ui

import android.view.View
import app.ui.view.ClickFunction
import app.ui.view.SafeClickListener

/**
 * Clicks closer than intervalMs to the last accepted one are ignored.
 */
fun View.click(intervalMs: Long, action: (View) -> Unit) {
    setOnClickListener(SafeClickListener(intervalMs.toInt(), ClickFunction(action)))
}
