// Stand-in for MaterialDrawer's IDrawerItem (com.mikepenz:materialdrawer), not served by any registry.
package com.mikepenz.materialdrawer.model.interfaces

interface IDrawerItem<VH> {
    var identifier: Long
    var nameRes: Int
}
