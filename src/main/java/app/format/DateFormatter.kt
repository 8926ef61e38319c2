/*
 * Formats dates in the MEDIUM style using the locale from LanguageIds, which is fixed when the
 * object is first initialized. A null date becomes "-".
 */
package app.format

import app.premium.LanguageIds

object DateFormatter {
    val DATE_FORMAT = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, LanguageIds.getLocale())
    val DATE_TIME_FORMAT = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, LanguageIds.getLocale())
    fun formatDate(date: java.util.Date?): String = if (date == null) "-" else DATE_FORMAT.format(date)
}
