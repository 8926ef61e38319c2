/*
 * Initialises the manager's cross-promo component with the given context.
 */
package com.sylerel.medical.app.ads

import android.content.Context

import app.util.Logger

internal suspend fun AdsManager.initCrossPromo(context: Context) {
    Logger.isLoggable(3)

    crossPromoManager.init(context)

    Logger.isLoggable(3)
}
