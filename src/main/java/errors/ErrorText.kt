/*
 * Forwards any throwable to LanguageIds.errorText and returns its result.
 */
package errors

import app.premium.LanguageIds

object ErrorText {
    fun describe(t: Throwable) = LanguageIds.errorText(t)
}
