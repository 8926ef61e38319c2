/*
 * Immutable search settings: filter text, name and fulltext switches, and menu item.
 */
package app.mainscreen

data class LoaderRequest(
    val searchFilter: String? = null,
    val searchByName: Boolean = false,
    val searchByFulltext: Boolean = false,
    val currentMenuItem: Long = 0L
)
