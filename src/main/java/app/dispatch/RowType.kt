/*
 * Row kinds with fixed ids; value mirrors id, and getDefault gives DEFAULT (id 1), not BASIC.
 */
package app.dispatch

/**
 * Kind of a list row; its id is the TypeRowId column of the list queries and picks the row holder.
 */
enum class RowType(val id: Int) {
    BASIC(0),
    DEFAULT(1),
    CATEGORY_VIEW(2),
    WATCH_LATER(3),
    DEFINITION(4),
    NAME(5),
    RowId(6);

    val value: Int get() = id

    companion object {
        fun getDefault(): RowType = DEFAULT
    }
}
