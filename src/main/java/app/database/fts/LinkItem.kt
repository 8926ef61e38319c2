package app.database.fts

/**
 * A favourite carried over a database upgrade: the language id and the term's url.
 */
class LinkItem {
    var id: Int = 0
    var url: String? = null
}
