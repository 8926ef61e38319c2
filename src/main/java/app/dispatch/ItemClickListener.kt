package app.dispatch

import android.view.View
import app.mainscreen.CategorySelectFunction

class ItemClickListener(val clickItem: CategorySelectFunction, val holder: TermViewHolder, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        clickItem.invoke(IdType(linkInfo = holder.boundItem))
    }
}
