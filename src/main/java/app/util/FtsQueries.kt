/*
 * Builds SQLite FTS5 query text for a dictionary search and turns delimited title strings into
 * highlighted text. Both query builders run the same input through several term builders, then
 * join the resulting MATCH expressions into a UNION of tiers. Each tier leaves out ids already
 * found by earlier tiers and has its own bm25 weights, and the whole result is ordered by that
 * score and capped by a device-dependent LIMIT. Every term builder crops the input to 60
 * characters, turns non-letter, non-digit characters into spaces, trims, and splits into tokens,
 * so all tiers work from the same tokens. Highlight markers come either from fixed font tags or
 * from the current spellcheck settings.
 */
package app.util

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log
import app.dispatch.RowType
import app.database.fts.WordCorrector
import app.imagesearch2.LambdaAction
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import kotlin.math.min

/**
 * Holds no state of its own; the builders read their arguments and, where shown, the application
 * settings and StaticData, so calls need no particular order.
 */
object FtsQueries {

    const val NONE = 0

    /**
     * Returns a UNION of up to four tiers over fts, joined with dict.dictionary: near (bm25
     * weights 100/20), OR terms (30/6), prefix terms (10/3) and optionally corrected terms (4/1).
     * FTS5 bm25 gives more negative scores to better matches and ORDER BY is ascending, so larger
     * weights tend to push a tier's rows toward the top. plainText true leaves the definition:
     * column filter out of every MATCH.
     */
    fun buildDefinitionQuery(
        searchString: String,
        correctFunc: WordCorrector,
        maxTerms: Int,
        withModifiedNames: Boolean,
        plainText: Boolean
    ): String {
        val nearQuery = buildNearQuery(searchString, plainText)
        val prefixQuery = buildPrefixTerms(maxTerms, searchString, plainText)
        val orQuery = buildDefinitionTerms(searchString, plainText)
        // With plainText false, the OR and prefix builders return "definition: ()" even when the
        // input has no tokens, so in that case the empty near query is what triggers this early
        // return.
        if (nearQuery.isEmpty() || prefixQuery.isEmpty() || orQuery.isEmpty()) return ""
        var correctedTier = ""
        // The return inside run leaves buildDefinitionQuery itself, so the function's value is the
        // trimmed SQL built in this block.
        run {


            // Written into every SELECT as TypeRowId, so each row carries its row type whichever
            // tier produced it.
            val stylePrefix = RowType.DEFINITION.id

            // The corrected tier is appended only when the separate-query setting is off and the
            // correction yields a word, so an empty MATCH string is never emitted. It
            // excludes ids from all three tiers above, so a corrected hit never duplicates a
            // direct one. ORDER BY and LIMIT below then apply to all four tiers together.
            if (withModifiedNames && !MyApplication.instance().config().searchSettings().isSeparateQuery &&
                buildCorrectedTerms(searchString, true, correctFunc, maxTerms).isNotEmpty()) {
                correctedTier = """
                UNION
                ${buildCorrectedDefinitionQuery(searchString, correctFunc, maxTerms, plainText)} and  fts._id not in (
                                select distinct _id from fts where fts MATCH '$nearQuery' 
                                union 
                                select distinct _id from fts where fts MATCH '$orQuery'
                                union 
                                select distinct _id from fts where fts MATCH '$prefixQuery'
                        )
                        """.trimIndent()
            }

            // 40 rows on low-end devices, otherwise 100.
            val maxRows = if (StaticData.isLowEndDevice) 40 else 100

            // The first SELECT names the output columns for the whole UNION, so every later tier,
            // including correctedTier, must list the same eight columns in the same order.
            // highlight marks hits in column 0, and snippet takes up to 25 tokens of column 1 with
            // an ellipsis. The not in subqueries are needed because rows for one id from two tiers
            // differ in orderBy and would survive UNION's duplicate removal.
            val interpolation = "\n             SELECT fts._id,\n" +
                    "                      highlight(fts,0, '<font color=\"#6495ED\">', '</font>') Name,\n" +
                    "                       snippet(fts,1, '<font color=\"#6495ED\">', '</font>', '…', 25) Definition,\n" +
                    "                       d.is_favorites, \n" +
                    "                       d.Ext, \n" +
                    "                       d.SmallId, \n" +
                    "                         $stylePrefix as TypeRowId, \n" +
                    "                       bm25(fts, 100.0, 20.0)  as orderBy\n" +
                    "                FROM fts\n" +
                    "                 LEFT JOIN dict.dictionary as d  on d._id=fts._id \n" +
                    "                WHERE fts MATCH '$nearQuery'\n" +
                    "                UNION\n" +
                    "                SELECT  fts._id,\n" +
                    "                        highlight(fts,0, '<font color=\"#6495ED\">', '</font>') ,\n" +
                    "                        snippet(fts,1, '<font color=\"#6495ED\">', '</font>', '…', 25),\n" +
                    "                       d.is_favorites,\n" +
                    "                       d.Ext,\n" +
                    "                       d.SmallId,\n" +
                    "                        $stylePrefix as TypeRowId, \n" +
                    "                        bm25(fts, 30.0, 6.0)  as orderBy\n" +
                    "                FROM fts\n" +
                    "                 LEFT JOIN dict.dictionary as d  on d._id=fts._id \n" +
                    "                WHERE fts MATCH '$orQuery'  and  fts._id not in (select _id from fts where fts MATCH '${nearQuery}' )\n" +
                    "                UNION\n" +
                    "                SELECT  fts._id,\n" +
                    "                        highlight(fts,0, '<font color=\"#6495ED\">', '</font>') ,\n" +
                    "                        snippet(fts,1, '<font color=\"#6495ED\">', '</font>', '…', 25),\n" +
                    "                       d.is_favorites,\n" +
                    "                       d.Ext,\n" +
                    "                       d.SmallId,\n" +
                    "                        $stylePrefix as TypeRowId, \n" +
                    "                        bm25(fts, 10.0, 3.0)  as orderBy\n" +
                    "                FROM fts\n" +
                    "                 LEFT JOIN dict.dictionary as d  on d._id=fts._id \n" +
                    "                WHERE fts MATCH '$prefixQuery'  and  fts._id not in (\n" +
                    "                                select distinct _id from fts where fts MATCH '$nearQuery'\n" +
                    "                                union \n" +
                    "                                select distinct _id from fts where fts MATCH '$orQuery'\n" +
                    "                        )\n" +
                    "                $correctedTier\n" +
                    "                ORDER BY  orderBy\n" +
                    "                LIMIT $maxRows\n" +
                    "             "
            // trimIndent removes the leading blank line and the common indent, and the also block
            // leaves the returned string as it is.
            return interpolation.trimIndent().also {
                Logger.isLoggable(Log.DEBUG)
            }
        }
    }

    /**
     * Builds the same tiered UNION against fts_names for a name search. Every builder is called
     * with plainText true, so no MATCH carries a column filter. Whether the corrected tier is
     * added depends only on withModifiedNames and on corrected being non-empty; unlike
     * buildDefinitionQuery, the separate-query setting is not consulted here.
     */
    fun buildNameQuery(
        searchString: String,
        correctFunc: WordCorrector,
        maxTerms: Int,
        withModifiedNames: Boolean
    ): String {
        val exact = buildNearQuery(searchString, true)
        val prefix = buildPrefixTerms(maxTerms, searchString, true)
        val specified = buildDefinitionTerms(searchString, true)
        val corrected = buildCorrectedTerms(searchString, true, correctFunc, maxTerms)
        // When the input has no letter or digit tokens, all three strings come back empty and no
        // SQL is built.
        if (exact.isEmpty() || prefix.isEmpty() || specified.isEmpty()) return ""
        var correctedNameTier = ""
        run {


            var typeRowId = RowType.NAME.id

            // The highlight markers of this tier come from the current spellcheck settings instead
            // of the font tags used by the other tiers. Its bm25 weight of 1.0 is the smallest, so
            // its rows tend to sort after the others.
            if (withModifiedNames && corrected.length > 0) {

                val interpolation      = ("\n                UNION\n                SELECT  fts_names._id,\n" +
                        "                        highlight(fts_names,0, '${MyApplication.instance.getSettings().currentSpellcheckForLang().symbolStartSelected}', '${MyApplication.instance.getSettings().currentSpellcheckForLang().symbolEndSelected}') ,\n" +
                        "                       d.is_favorites,\n" +
                        "                       d.Ext, \n" +
                        "                       d.SmallId, \n" +
                        "                      $typeRowId as TypeRowId, \n" +
                        "                        bm25(fts_names, 1.0)  as orderBy\n" +
                        "                FROM fts_names\n" +
                        "                 LEFT JOIN dictionary as d  on d._id=fts_names._id \n" +
                        "                WHERE fts_names MATCH '$corrected'  and  fts_names._id not in (\n" +
                        "                                select distinct _id from fts_names where fts_names MATCH '$exact' \n" +
                        "                                union \n" +
                        "                                select distinct _id from fts_names where fts_names MATCH '$specified'\n" +
                        "                                union \n" +
                        "                                select distinct _id from fts_names where fts_names MATCH '$prefix'\n" +
                        "                        )\n" +
                        "                        ").trimIndent()
                correctedNameTier = interpolation
            }

            // LIMIT applies after the UNION and ORDER BY, so one cap is shared by all tiers rather
            // than applied to each tier.
            var maxResults = 100
            if (StaticData.isLowEndDevice) {
                maxResults = 40
            }

            // Same tier layout as buildDefinitionQuery, but on fts_names with one weighted column
            // and seven columns per SELECT. The optional corrected tier in correctedNameTier must keep these
            // seven columns. The join here uses dictionary from the main schema, not dict.
            val interpolation      = "\n             SELECT fts_names._id,\n" +
                    "                   highlight(fts_names,0, '<font color=\"#6495ED\">', '</font>') as Name,\n" +
                    "                   d.is_favorites, \n" +
                    "                   d.Ext, \n" +
                    "                   d.SmallId, \n" +
                    "                   $typeRowId as TypeRowId,\n" +
                    "                   bm25(fts_names, 100.0)  as orderBy\n" +
                    "                FROM fts_names \n" +
                    "                 LEFT JOIN dictionary as d  on d._id=fts_names._id \n" +
                    "                WHERE fts_names MATCH '$exact'\n" +
                    "                UNION\n" +
                    "                SELECT  fts_names._id,\n" +
                    "                        highlight(fts_names,0, '<font color=\"#6495ED\">', '</font>') ,\n" +
                    "                       d.is_favorites,\n" +
                    "                       d.Ext,\n" +
                    "                       d.SmallId,\n" +
                    "                      $typeRowId as TypeRowId,\n" +
                    "                        bm25(fts_names, 30.0)  as orderBy\n" +
                    "                FROM fts_names\n" +
                    "                 LEFT JOIN dictionary as d  on d._id=fts_names._id \n" +
                    "                WHERE fts_names MATCH '$specified'  and  fts_names._id not in (select _id from fts_names where fts_names MATCH '${exact}' )\n" +
                    "                UNION\n" +
                    "                SELECT  fts_names._id,\n" +
                    "                        highlight(fts_names,0, '<font color=\"#6495ED\">', '</font>') ,\n" +
                    "                       d.is_favorites,\n" +
                    "                       d.Ext,\n" +
                    "                       d.SmallId,\n" +
                    "                      $typeRowId as TypeRowId,\n" +
                    "                        bm25(fts_names, 10.0)  as orderBy\n" +
                    "                FROM fts_names\n" +
                    "                 LEFT JOIN dictionary as d  on d._id=fts_names._id \n" +
                    "                WHERE fts_names MATCH '$prefix'  and  fts_names._id not in (\n" +
                    "                                select distinct _id from fts_names where fts_names MATCH '$exact'\n" +
                    "                                union \n" +
                    "                                select distinct _id from fts_names where fts_names MATCH '$specified'\n" +
                    "                        )\n" +
                    "                $correctedNameTier\n" +
                    "                ORDER BY  orderBy\n" +
                    "                LIMIT $maxResults\n" +
                    "             "
            return interpolation.trimIndent().also {
                Logger.isLoggable(Log.DEBUG)
            }
        }
    }

    /**
     * Returns one SELECT over fts with an open WHERE clause and no ORDER BY or LIMIT, so a caller
     * can append conditions with and, as buildDefinitionQuery does with its not in list. strict is
     * passed to buildCorrectedTerms as plainText, so false wraps the terms in a definition: column
     * filter.
     */
    fun buildCorrectedDefinitionQuery(
        searchString: String,
        correctFunc: WordCorrector,
        maxTokens: Int,
        strict: Boolean
    ): String {
        val tokenList = buildCorrectedTerms(searchString, strict, correctFunc, maxTokens)
        // Every marker comes from the current spellcheck settings; prefixStart and prefixEnd are
        // read with the same calls as startHi and endHi.
        val startHi = MyApplication.instance.getSettings().currentSpellcheckForLang().symbolStartSelected
        val endHi = MyApplication.instance.getSettings().currentSpellcheckForLang().symbolEndSelected
        val prefixStart = MyApplication.instance.getSettings().currentSpellcheckForLang().symbolStartSelected
        val prefixEnd = MyApplication.instance.getSettings().currentSpellcheckForLang().symbolEndSelected
        val ellipsis = MyApplication.instance.getSettings().currentSpellcheckForLang().symbolRemovedText
        val typeId = RowType.DEFINITION.id

        // The column order matches the eight columns of the tiers in buildDefinitionQuery, which
        // the UNION there requires.
        val interpolation = """
            SELECT  fts._id,
                    highlight(fts,0, '$startHi', '$endHi') ,
                    snippet(fts,1, '$prefixStart', '$prefixEnd', '$ellipsis', 25),
                   d.is_favorites,
                   d.Ext, 
                   d.SmallId, 
                    $typeId as TypeRowId, 
                    bm25(fts, 4.0, 1.0)  as orderBy
            FROM fts
             LEFT JOIN dict.dictionary as d  on d._id=fts._id 
            WHERE fts MATCH '$tokenList' 
            """
        val sql = interpolation.trimIndent()
        return sql
    }

    /**
     * Expects title||terms||normalized title. Each term is looked up in the third part, and the
     * same character range of the first part is wrapped in a font tag, so the first and third
     * parts must line up character for character. Example: "Aspirin||asp||aspirin" finds asp at 0
     * and emits the font tag around "Asp". The next search, from index 3, finds nothing, so "irin"
     * is appended. Any other number of parts goes to Html.fromHtml as a whole.
     */
    fun toHighlightedText(text: String): Spanned {
        val sep = "||"   // separator between title, search terms and normalized title


        val parts = text.split(sep)
        return if (parts.size == 3) {
            val prefix = parts[0]
            // Empty pieces from repeated spaces are dropped. An empty term would match at the
            // current index with length zero, and currentIndex would never advance.
            val matched = parts[1].split(" ").filter { it.isNotEmpty() }.take(10)  // Split search terms into words
            val suffix = parts[2]

            if (matched.isNotEmpty()) {
                val fullTextBuilder = StringBuilder()
                var currentIndex = 0
                // The loop ends when currentIndex reaches the first part's length or when no term
                // occurs at or after it in the third part.
                while (currentIndex < prefix.length) {
                    val matchIndices = matched.mapNotNull { word ->
                        val idx = suffix.indexOf(word, currentIndex)
                        if (idx >= 0) Pair(idx, word) else null
                    }
                    // When two terms start at the same index, minByOrNull keeps the one listed
                    // first, so an earlier short term wins over a later longer one.
                    val matchOpt = matchIndices.minByOrNull { it.first }
                    if (matchOpt == null) {
                        fullTextBuilder.append(prefix.substring(currentIndex))
                        break
                    }
                    val index = matchOpt.first
                    val word = matchOpt.second
                    fullTextBuilder.append(prefix.substring(currentIndex, index))
                    fullTextBuilder.append("<font color=\"#6495ED\">")
                    fullTextBuilder.append(prefix.substring(index, index + word.length))
                    fullTextBuilder.append("</font>")
                    currentIndex = index + word.length
                }
                val highlightedHtml =

                    fullTextBuilder.toString()
                val html1 = Html.fromHtml(highlightedHtml)
                html1
            } else {
                // if there are no search terms, just return the title
                Html.fromHtml(prefix)
            }
        } else {
            // If text is not in expected format, just return text as Html
            Html.fromHtml(text)
        }
    }

    /**
     * ["a","b","c"] gives "a, b, c". A single element comes back unchanged, and an empty array
     * gives an empty string.
     */
    fun joinWithComma(aArr: Array<String>): String {
        val sb = java.lang.StringBuilder()
        for (i in aArr.indices) {
            if (i > 0) {
                sb.append(", ")
            }
            sb.append(aArr[i])
        }
        return sb.toString()
    }

    /**
     * Decodes a URL-style query into an ordered map. Example: "a=1&b=x%20y" gives a to 1 and b to
     * "x y". Only the first = splits a pair, so "k=a=b" maps k to "a=b".
     */
    fun parseQueryString(query: String): LinkedHashMap<String, String> {
        val queryMap = LinkedHashMap<String, String>()
        // Regex.split keeps trailing empty pieces; dropLastWhile removes them, so a trailing & or
        // an empty query adds no entry. An empty piece in the middle, as in a&&b, stays, and every
        // remaining piece needs an =, since indexOf gives -1 otherwise and substring(0, -1)
        // throws.
        val pairs = Regex("&").split(query, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (pair in pairs) {
            val idx: Int = pair.indexOf("=", 0)
            val key: String = java.net.URLDecoder.decode(pair.substring(0, idx), "UTF-8")
            val value: String = java.net.URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
            // A repeated key keeps its first position in the LinkedHashMap but takes the last
            // value.
            queryMap.put(key, value)
        }
        return queryMap
    }

    /**
     * ORs every token after LambdaAction(4). Example: "heart, attack" sanitizes to "heart  attack"
     * and splits into heart and attack. These are joined with OR and, with plainText false,
     * wrapped as definition: (...).
     */
    fun buildDefinitionTerms(searchString: String, plainText: Boolean): String {
        val prefix = if (plainText) "" else "definition: "

        // The 60-character cap is applied to the raw input before sanitizing, and sanitizeText
        // keeps the length, so tokens come from at most the first 60 characters.
        val bounded = searchString.substring(0, min(searchString.length, 60))
        val cleaned = sanitizeText(bounded)

        // trim whitespace from both ends
        var start = 0
        var end = cleaned.length - 1
        var trimming = true
        // The loop first moves start past characters at or below a space, then moves end back. For
        // "  ab " it stops with start 2 and end 3. For an empty or all-space string, start passes
        // end, and substring(start, end + 1) gives an empty string.
        while (start <= end) {
            val atStart = (cleaned[if (trimming) start else end] <= ' ')
            if (trimming) {
                if (atStart) start++ else trimming = false
            } else {
                if (atStart) end-- else break
            }
        }

        // Splits on runs of anything other than a letter or decimal digit. Empty pieces are
        // dropped, so an all-symbol input gives no tokens and no terms after the column prefix.
        val tokens = cleaned
            .substring(start, end + 1)
            .split(Regex("[^\\p{L}\\p{Nd}]+"))
            .filter { it.isNotEmpty() }

        // joinToString over no tokens gives an empty string, so with plainText false the result is
        // "definition: ()".
        val structured = tokens.joinToString(
            separator = " OR ",
            transform = { LambdaAction(4)(it) as String }
        ).trim()

        // The column filter covers the whole OR group only inside parentheses.
        return if (plainText) structured else "$prefix($structured)"
    }

    /**
     * Crops, trims and splits like buildDefinitionTerms, but replaces each token of three or more
     * characters with the list that correctFunc returns for it, passing maxSuggestions on; shorter
     * tokens pass through unchanged. Example: "ab cold" keeps ab and replaces cold with
     * correctFunc("cold", maxSuggestions), so two suggestions give three OR terms. A token whose
     * list is empty drops out of the query.
     */
    fun buildCorrectedTerms(
        searchString: String,
        plainText: Boolean,
        correctFunc: (String, Int) -> List<String>,
        maxSuggestions: Int
    ): String {
        val prefix = if (plainText) "" else "definition: "

        val cropped = searchString.substring(0, min(searchString.length, 60))
        val cleaned = sanitizeText(cropped)

        // trim whitespace from both ends
        var start = 0
        var end = cleaned.length - 1
        var trimming = true
        // Same two-phase trim as in buildDefinitionTerms.
        while (start <= end) {
            val atStart = (cleaned[if (trimming) start else end] <= ' ')
            if (trimming) {
                if (atStart) start++ else trimming = false
            } else {
                if (atStart) end-- else break
            }
        }

        val rawTokens = cleaned
            .substring(start, end + 1)
            .split(Regex("[^\\p{L}\\p{Nd}]+"))
            .filter { it.isNotEmpty() }

        val expanded = rawTokens.flatMap { token ->
            if (token.length >= 3)
                correctFunc(token, maxSuggestions)
            else
                listOf(token)
        }

        // Each term goes through LambdaAction(2), the same transform that buildPrefixTerms
        // applies.
        val result = expanded.joinToString(
            separator = " OR ",
            transform = { LambdaAction(2)(it) as String }
        ).trim()
        return if (plainText) result else "$prefix($result)"
    }


    /**
     * Tokenizes like the other builders and joins the tokens with OR after LambdaAction(2).
     * skipPrefix true leaves out the definition: column filter and the parentheses.
     */
    fun buildPrefixTerms(
        maxSuggestions: Int,
        searchString: String,
        skipPrefix: Boolean
    ): String {
        val prefix = if (skipPrefix) "" else "definition: "

        val bounded = searchString.substring(0, min(searchString.length, 60))
        val sanitized = sanitizeText(bounded)

        // trim whitespace from both ends
        var start = 0
        var end = sanitized.length - 1
        var inWhitespace = true
        while (start <= end) {
            val currentChar = sanitized[if (inWhitespace) start else end]
            val isWhitespace = currentChar <= ' '
            if (inWhitespace) {
                if (isWhitespace) {
                    start++
                } else {
                    inWhitespace = false
                }
            } else {
                if (isWhitespace) {
                    end--
                } else break
            }
        }

        val dirtyTokens = sanitized
            .substring(start, end + 1)
            .split(Regex("[^\\p{L}\\p{Nd}]+"))
            .filter { it.isNotEmpty() }

        val modifiedTerms = dirtyTokens.joinToString(
            separator = " OR ",
            transform = { LambdaAction(2)(it) as String }
        ).trim()
        val operatorExpr = modifiedTerms
        return if (skipPrefix) operatorExpr else "$prefix($operatorExpr)"
    }

    /**
     * Unlike the OR builders, this one joins tokens with single spaces after LambdaAction(3) and
     * wraps them in NEAR with a distance of 25, so the tokens must occur close together in one
     * row. Example: "heart attack" becomes NEAR(..., 25) over both tokens, prefixed with
     * definition: when withoutColumn is false.
     */
    fun buildNearQuery(raw: String, withoutColumn: Boolean): String {
        val trimmed = raw.substring(0, min(raw.length, 60))
        val cleanable = sanitizeText(trimmed)
        // trim whitespace from both ends
        var start = 0
        var indexEnd = cleanable.length - 1
        var skipping = true
        while (start <= indexEnd) {
            val c = cleanable[if (skipping) start else indexEnd]
            val isLeading = c <= ' '
            if (skipping) {
                if (isLeading) start++ else skipping = false
            } else {
                if (isLeading) indexEnd-- else break
            }
        }



        val tokenized = cleanable.substring(start, indexEnd + 1)
        val tokenSequence = tokenized.split(Regex("[^\\p{L}\\p{Nd}]+"))
        val filtered = tokenSequence.filter { it.isNotEmpty() }
        val termsJoined =
            filtered.joinToString(separator = " ", transform = { LambdaAction(3)(it) as String })
        val termsString = termsJoined.trim()
        // Returning an empty string here avoids emitting NEAR(,25), and both query builders test
        // for this empty value before building any SQL.
        if (termsString.isEmpty()) {
            return ""
        }
        var labelWrapped: String
        if (withoutColumn) {
            labelWrapped = "NEAR($termsString,25)"
        } else {
            labelWrapped = "definition: NEAR($termsString,25)"
        }
        return labelWrapped

    }

    /**
     * Replaces each character that is not a letter or decimal digit with exactly one space, so the
     * length is kept; "a-b.c" becomes "a b c". \p{L} matches letters in any script, so non-Latin
     * words are kept.
     */
    fun sanitizeText(str: String): String {
        return Regex("[^\\p{L}\\p{Nd}]").replace(str, " ")
    }
}
