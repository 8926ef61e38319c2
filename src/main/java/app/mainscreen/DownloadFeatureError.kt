/*
 * A FulltextState carrying the message of a failed feature download.
 */
package app.mainscreen


data class DownloadFeatureError(
    val message: String,
) : FulltextState()
