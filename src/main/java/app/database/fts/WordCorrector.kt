/*
 * Looks up near spellings of a word in the database's spell_vocab table, bounded by the configured
 * maximum score and result count.
 */
package app.database.fts

import com.sylerel.medical.app.utils.remoteConfig.models.ConfigSpellcheckForLang
import io.requery.android.database.sqlite.SQLiteDatabase

/**
 * Spelling corrections of a word from the vocabulary of the given database (kind 0: term names in
 * the base database, 1: definition words in the full-text database), nearest first by editdist3 of
 * the spell-fix extension, up to the configured count and score. Words shorter than the configured
 * length are not corrected.
 */
class WordCorrector(
    private val database: SQLiteDatabase,
    private val config: ConfigSpellcheckForLang,
    private val kind: Int
) : (String, Int) -> List<String> {

    override fun invoke(word: String, maxSuggestions: Int): List<String> {
        // A short word comes back unchanged as the only entry; for example, with a minimum length
        // of 4, "ab" gives ["ab"].
        if (word.length < config.minLengthWordForSpellcheck) return listOf(word)
        val words = ArrayList<String>()
        // ?1 is bound once and used twice, the score and count are bound as text and cast to
        // integers in SQL, and ties in distance are broken alphabetically.
        database.rawQuery(
            "SELECT word FROM spell_vocab WHERE editdist3(word, ?1) <= CAST(?2 AS INTEGER) " +
                "ORDER BY editdist3(word, ?1), word LIMIT CAST(?3 AS INTEGER)",
            arrayOf(word.lowercase(), config.maxScore.toString(), config.top.toString())
        ).use { cursor ->
            while (cursor.moveToNext()) words.add(cursor.getString(0))
        }
        // The list is empty when no vocabulary word lies within maxScore, and the word itself is
        // not added in that case.
        return words
    }
}
