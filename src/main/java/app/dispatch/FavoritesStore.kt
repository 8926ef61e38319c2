/*
 * A process-wide set of favorite ids; single calls are synchronized, but iteration is not.
 */
package app.dispatch

object FavoritesStore {
    val ids: MutableSet<Int> = java.util.Collections.synchronizedSet(HashSet())
}
