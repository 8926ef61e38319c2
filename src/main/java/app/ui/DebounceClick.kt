/*
 * Passes the clicked view to action through ClickFunction, wrapped in SafeClickListener, for any
 * view.
 */
package app.ui

import android.view.View
import app.ui.view.ClickFunction
import app.ui.view.SafeClickListener

/**
 * A click listener that ignores clicks within 600 ms of the last handled one.
 */
fun View.setOnDebounceClickListener(action: (View) -> Unit) {
    setOnClickListener(SafeClickListener(600, ClickFunction(action)))
}
