/*
 * Turns markdown into styled text by building escaped HTML line by line, joining the lines with
 * <br>, and parsing the result with Html.fromHtml in compact mode.
 */
package markdown

import android.content.Context
import android.text.Html

/**
 * Renders the answer markdown: headings, bold, italics, list items and line breaks.
 */
class MarkdownRenderer(private val context: Context) {
    fun render(markdown: String): CharSequence {
        // Escaping first keeps any markup in the text inert. Bold runs before italics, so "**a**
        // *b*" becomes "<b>a</b> <i>b</i>" rather than nested italics.
        val html = markdown.lines().joinToString("<br>") { line ->
            val escaped = Html.escapeHtml(line)
                .replace(Regex("\\*\\*(.+?)\\*\\*"), "<b>$1</b>")
                .replace(Regex("\\*(.+?)\\*"), "<i>$1</i>")
            when {
                escaped.startsWith("#") -> "<b>" + escaped.trimStart('#', ' ') + "</b>"
                escaped.startsWith("- ") || escaped.startsWith("* ") -> "&#8226; " + escaped.substring(2)
                else -> escaped
            }
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).trim()
    }
}
