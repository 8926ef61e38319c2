/*
 * Matches adapter items by identifier during a traversal and selects each match through its owning
 * handler; restoreState creates one per saved id.
 */
package app.selection

import app.adapter.AdapterItem
import app.adapter.ItemAdapter
import app.drawer.DrawerItem
import app.predicate.ItemPredicate

class SelectionPredicate(@JvmField val selectionId: Long, @JvmField val owner: FastSelectionHandler) :
    ItemPredicate {
    override fun test(lastParentAdapter: ItemAdapter, item: AdapterItem, position: Int): Boolean {
        // Returning true reports the match to the traversal.
        if ((item as DrawerItem).identifier == selectionId) {
            owner.select(lastParentAdapter, item, position, true)
            return true
        }
        return false
    }
}
