/*
 * A click listener for title previews that passes the title's id to the selector.
 */
package app.dispatch

import android.view.View

import app.mainscreen.CategorySelectFunction

/**
 * Both kinds send the same event built from the holder's current title id. title must be set
 * before a click, or !! throws.
 */
class TitlePreviewClickListener(val clickItem: CategorySelectFunction, val holder: TitlePreviewViewHolder, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val id = holder.title!!.id
                // ClickEvent(id) fills only id, so a title with id 7 sends RowClick(id=7,
                // linkInfo=null).
                clickItem.invoke(ClickEvent(id))
            }
            else -> {
                val id = holder.title!!.id
                clickItem.invoke(ClickEvent(id))
            }
        }
    }
}
