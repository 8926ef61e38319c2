/*
 * Wraps the String identity mapping as a function object, with two shared instances kept in the
 * companion.
 */
package app.database.fts

 /**
 * Function that returns the given string unchanged.
 *
 * [primary] and [secondary] are the shared instances.
 */
 internal class StringIdentityFunction(private val index: Int) : (String) -> String {
 companion object {
 val primary = StringIdentityFunction(0)
 val secondary = StringIdentityFunction(1)
 }

 override fun invoke(it: String): String = it
}
