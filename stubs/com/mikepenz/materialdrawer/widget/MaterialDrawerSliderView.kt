// Stand-in for MaterialDrawer's MaterialDrawerSliderView (com.mikepenz:materialdrawer), not served by any registry.
package com.mikepenz.materialdrawer.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

/**
 * A vertical list of the drawer items' names; a tap selects the item and calls the click listener,
 * and closes the drawer unless the listener returns true.
 */
class MaterialDrawerSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    /**
     * Rows are plain TextViews in a LinearLayout and are never recycled, where the library's
     * slider is a RecyclerView.
     */
    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val items = ArrayList<IDrawerItem<*>>()
    private var listener: ((View?, IDrawerItem<*>, Int) -> Any?)? = null
    private var selectedId = -1L

    val itemAdapter = ItemAdapter()

    init {
        addView(list)
    }

    inner class ItemAdapter {
        fun add(newItems: List<*>) {
            for (item in newItems) {
                item as IDrawerItem<*>
                val position = items.size
                items.add(item)
                val row = TextView(context)
                row.setPadding(48, 32, 48, 32)
                row.textSize = 16f
                if (item.nameRes != 0) row.setText(item.nameRes)
                row.setOnClickListener {
                    select(item.identifier)
                    if (listener?.invoke(it, item, position) != true) (parent as? DrawerLayout)?.closeDrawers()
                }
                list.addView(row)
            }
            select(selectedId)
        }
    }

    fun setOnDrawerItemClickListener(listener: (View?, IDrawerItem<*>, Int) -> Any?) {
        this.listener = listener
    }

    /**
     * Empty here; the library passes the flag on to its adapter.
     */
    fun setHasStableIds(stableIds: Boolean) {
    }

    fun setSelection(identifier: Long, fireOnClick: Boolean) {
        select(identifier)
        if (fireOnClick) {
            val position = items.indexOfFirst { it.identifier == identifier }
            if (position >= 0) listener?.invoke(list.getChildAt(position), items[position], position)
        }
    }

    fun setSavedInstance(savedInstance: Bundle?) {
        if (savedInstance != null && savedInstance.containsKey(KEY_SELECTION)) {
            select(savedInstance.getLong(KEY_SELECTION))
        }
    }

    fun saveInstanceState(outState: Bundle): Bundle {
        outState.putLong(KEY_SELECTION, selectedId)
        return outState
    }

    private fun select(identifier: Long) {
        selectedId = identifier
        for (i in items.indices) {
            list.getChildAt(i).isSelected = items[i].identifier == identifier
        }
    }

    companion object {
        private const val KEY_SELECTION = "bundle_selection_slider"
    }
}
