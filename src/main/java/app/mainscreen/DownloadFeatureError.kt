package app.mainscreen

import app.util2.AppUtils

/**
 * Carries the error text shown in the retry dialog of MultiActionClickListener kind 0.
 */
data class DownloadFeatureError(
    val message: String,
) : AppUtils()
