/*
 * A mutable holder that keeps 0 and null until both fields are assigned.
 */
package app.database.fts

/**
 * A favourite carried over a database upgrade: the language id and the term's url.
 */
class SavedFavorite {
    var id: Int = 0
    var url: String? = null
}
