/*
 * Suspendable action that removes every child view from the container it was built with.
 */
package com.sylerel.medical.app.ads

import app.util.Logger

import android.view.ViewGroup

class BannerClearViewsAction(val thisApply: ViewGroup) {

        suspend operator fun invoke() {
            val logLevel2 = Logger.logLevel
            Logger.isLoggable(3)
            thisApply.removeAllViews()
        }
}
