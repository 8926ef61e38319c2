// Stand-in for MaterialDrawer's PrimaryDrawerItem (com.mikepenz:materialdrawer), not served by any registry.
package com.mikepenz.materialdrawer.model

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

open class PrimaryDrawerItem : IDrawerItem<Any> {
    override var identifier: Long = -1L
    override var nameRes: Int = 0
}
