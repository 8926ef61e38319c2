package app.database.fts

/**
 * Progress of copying the full-text database: bytes copied of total, completion, or an error text.
 */
data class DataEvent(
    val isCompleted: Boolean = false,
    val error: String = "",
    val copied: Long = 0L,
    val total: Long = 100L
)
