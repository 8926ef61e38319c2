package app.dispatch

/**
 * The kind of a list row; id is written into the TypeRowId column of the list queries.
 */
enum class RowType(val id: Int) {
    BASIC(0),
    DEFAULT(1),
    CATEGORY_VIEW(2),
    WATCH_LATER(3),
    NAME(4),
    DEFINITION(5),
    RowId(6);

    val value: Int
        get() = id

    companion object {
        @JvmStatic
        fun getDefault() = DEFAULT
    }
}
