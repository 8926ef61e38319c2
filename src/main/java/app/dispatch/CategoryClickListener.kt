/*
 * A click listener for category tiles that passes the bound category on.
 */
package app.dispatch

import android.view.View
import app.mainscreen.CategorySelectFunction

/**
 * Sends the tile's category to the selector; kinds 0 and 1 only tell which view was clicked.
 */
class CategoryClickListener(val holder: CategoryViewHolder, val clickItem: CategorySelectFunction, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // This throws if the holder has no category bound yet.
        clickItem.invoke(holder.category!!)
    }
}
