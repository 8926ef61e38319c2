package app.dispatch

import android.view.View
import app.mainscreen.CategorySelectFunction

class LoadAsyncContinuation(val holder: CategoryViewHolder, val clickItem: CategorySelectFunction, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        clickItem.invoke(holder.category!!)
    }
}
