/*
 * Wraps a (View) -> Unit as a named callable type.
 */
package app.ui.view

import android.view.View

class ClickFunction(private val function: (View) -> Unit) : (View) -> Unit {
    override fun invoke(view: View) {
        function.invoke(view)
    }
}
