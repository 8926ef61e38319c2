/*
 * A click listener for term rows that wraps the bound item in a RowClick.
 */
package app.dispatch

import android.view.View
import app.mainscreen.CategorySelectFunction

/**
 * Sends the row's link to the selector; kinds 0 and 1 only tell which text was clicked.
 */
class ItemClickListener(val clickItem: CategorySelectFunction, val holder: TermViewHolder, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // id stays null, and a holder with no bound item throws.
        clickItem.invoke(RowClick(linkInfo = holder.boundItem!!))
    }
}
