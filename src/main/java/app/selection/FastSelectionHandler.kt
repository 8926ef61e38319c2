/*
 * Tracks which drawer items in a FastItemAdapter are selected, reacting to clicks and saving or
 * restoring the selection through a Bundle. onClick flips an item's isSelected flag and copies it
 * onto the clicked view; while selectionsLoaded is false it first reaches the other items through
 * adapter traversals. saveState stores the identifiers of the items gathered by a traversal as a
 * long array under a prefixed key. restoreState walks the adapter once per saved identifier with a
 * SelectionPredicate, which calls select on each match.
 */
package app.selection

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.collection.ArraySet
import app.adapter.AdapterItem
import app.adapter.FastItemAdapter
import app.adapter.ItemAdapter
import app.adapter.SelectionListener
import callbacks.CallbackHandler
import app.dispatch.RequestBuilder2
import app.drawer.DrawerItem
import app.factory.FactoryDescriptor
import app.factory.FactoryRegistry
import app.dalridex.InstallReferrerListener

class FastSelectionHandler(@JvmField val fastAdapter: FastItemAdapter) : SelectionListener {
    /**
     * When false, a click first clears or reworks the other items; when true, existing selections
     * are left alone.
     */
    @JvmField
    var selectionsLoaded = false
    /**
     * onClick does nothing at all unless this is true.
     */
    @JvmField
    var selectionEnabled = false
    @JvmField
    var multiSelect = true

    override fun onClick(v: View, position: Int, fastAdapter: FastItemAdapter, item: AdapterItem) {
        if (selectionEnabled) {
            val drawerItem = item as DrawerItem
            val isSelected = drawerItem.isSelected
            // An unselected item always goes on; a selected one only when multiSelect is true, so
            // with multiSelect false a second click on a selected item changes nothing.
            if (!isSelected || multiSelect) {
                // Works on the adapter given to the constructor, not the one passed to onClick.
                val fastAdapter2 = this.fastAdapter
                if (v == null) {
                    if (!selectionsLoaded) {
                        clearSelections()
                    }
                    // A selected item is fetched again by position and deselected; an unselected
                    // one goes through deselectItem, which selects it.
                    if (isSelected) {
                        val adapterItem = fastAdapter2.getItem(position)
                        if (adapterItem != null) {
                            deselect(adapterItem, position)
                        }
                    } else {
                        deselectItem(this, position)
                    }
                } else {
                    if (!selectionsLoaded) {
                        var fastAdapterArraySet = ArraySet<AdapterItem>()
                        val callbackHandler = CallbackHandler(fastAdapterArraySet)
                        fastAdapter2.traverse(
                            callbackHandler,
                            0,
                            false
                        )
                        // The clicked item is taken out of the set so the RequestBuilder2 pass
                        // below leaves it alone; its own flag is flipped right after.
                        fastAdapterArraySet.remove(item)
                        val requestBuilder = RequestBuilder2(fastAdapterArraySet, this, 5)
                        fastAdapter2.traverse(
                            requestBuilder,
                            0,
                            false
                        )
                    }
                    // The view's state is copied from the item so both agree; this branch asks the
                    // adapter for no refresh.
                    drawerItem.isSelected = !isSelected
                    v.isSelected = drawerItem.isSelected
                }
            }
        }
    }

    override fun onLongClick(
        v: View,
        fastAdapter: FastItemAdapter,
        item: AdapterItem
    ) {
    }

    override fun onTouch(
        v: View,
        event: MotionEvent,
        fastAdapter: FastItemAdapter,
        item: AdapterItem
    ) {
    }

    override fun onRelease() {
    }

    fun clearSelections() {
        // Traverses from position 0 with an InstallReferrerListener bound to this handler, then
        // redraws the whole list because any row may have changed.
        fastAdapter.traverse(InstallReferrerListener(this), 0, false)
        fastAdapter.notifyDataSetChanged()
    }

    fun deselect(item: AdapterItem, position: Int) {
        (item as DrawerItem).isSelected = false
        // A negative position skips the refresh, but the flag is still cleared.
        if (position >= 0) {
            fastAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Marks the given item as selected and refreshes its position.
     *
     * @param itemPosition The position of the item to refresh.
     */
    fun select(
        adapter: ItemAdapter,
        item: AdapterItem,
        itemPosition: Int,
        updateView: Boolean
    ) {
        (item as DrawerItem).isSelected = true
        fastAdapter.notifyItemChanged(itemPosition)
    }

    override fun saveState(bundle: Bundle?, prefix: String) {
        // With no bundle, nothing is saved.
        bundle ?: return
        val fastAdapterArraySet = ArraySet<AdapterItem>()
        val callbackHandler = CallbackHandler(fastAdapterArraySet)
        fastAdapter.traverse(callbackHandler, 0, false)
        // The array is sized from the set before filling, so it holds one id per collected item;
        // three items give a three-element array.
        val selectionIds = LongArray(fastAdapterArraySet.size)
        var size = 0
        for (item in fastAdapterArraySet) {
            selectionIds[size] = (item as DrawerItem).identifier
            size++
        }
        // restoreState reads the same key, so both calls must use the same prefix.
        bundle.putLongArray(
            "bundle_selections$prefix",
            selectionIds
        )
    }

    override fun onItemRangeChanged(position: Int, count: Int) {
    }
    override fun onItemsAdded(items: List<out AdapterItem>) {}

    override fun restoreState(bundle: Bundle?, prefix: String) {
        // A null bundle throws here, unlike saveState, which returns early.
        val longArray = bundle!!.getLongArray("bundle_selections$prefix")

        // If no selections were saved, there's nothing to restore.
        longArray ?: return

        for (selectionId in longArray) {
            // The predicate selects each item whose identifier equals this saved id.
            val predicate = SelectionPredicate(selectionId, this)
            fastAdapter.traverse(predicate, 0, true)
        }
    }

    companion object {
        /**
         * Runs once, when the class is initialized, so registration happens before any handler is
         * used.
         */
        init {
            FactoryRegistry.register(FactoryDescriptor(1))
        }

        const val FLAGS_NONE = 0

        /**
         * Selects the item found at the given position within its adapter.
         *
         * @param itemPosition The position of the item to select.
         */
        @JvmStatic
        fun deselectItem(fastSelectionHandler: FastSelectionHandler, itemPosition: Int) {
            // If either the item or its adapter at itemPosition is null, nothing happens.
            val itemInfo = fastSelectionHandler.fastAdapter.getItemInfo(itemPosition)
            (itemInfo.item as AdapterItem?)?.let { item ->
                (itemInfo.adapter as ItemAdapter?)?.let { adapter ->
                    fastSelectionHandler.select(adapter, item, itemPosition, false)
                }
            }
        }
    }
}
