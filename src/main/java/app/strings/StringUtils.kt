/*
 * Three names for one join. Each turns every part into its string, so null becomes "null", and no
 * parts give "".
 */
package app.strings

object StringUtils {
    @JvmStatic
    fun concat(vararg parts: Any?): String = parts.joinToString("")

    @JvmStatic
    fun concatAll(vararg parts: Any?): String = parts.joinToString("")

    @JvmStatic
    fun wrap(vararg parts: Any?): String = parts.joinToString("")
}
