/*
 * Reports a tap on a definition-with-preview row by passing a ClickEvent with the holder's Title
 * id to the selection function.
 */
package app.dispatch

import android.view.View

import app.mainscreen.CategorySelectFunction

class DefinitionPreviewClickListener(val clickItem: CategorySelectFunction, val holder: DefinitionPreviewViewHolder, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // Kind 0 and the other kinds act alike, and the !! throws when no Title is set.
            0 -> {
                val id = holder.title!!.id
                clickItem.invoke(ClickEvent(id))
            }
            else -> {
                val id = holder.title!!.id
                clickItem.invoke(ClickEvent(id))
            }
        }
    }
}
