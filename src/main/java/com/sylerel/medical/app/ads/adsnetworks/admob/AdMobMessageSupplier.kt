/*
 * Every kind outside the four text kinds returns Unit. A caller that expects a String from such a
 * kind gets a ClassCastException where it uses the value.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

/**
 * Small lambdas selected by [kind]: log texts (6, 16, 22, 24) and callbacks that need no action
 * (9, 25, 26). The result type follows the expected function type, so one class serves both.
 */
class AdMobMessageSupplier<R>(private val kind: Int) : () -> R {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): R = when (kind) {
        6 -> "showStartupDialogs failed"
        16 -> "Palette colouring failed"
        22 -> "fetchQaWithCitations failed"
        24 -> "handleError"
        else -> Unit
    } as R
}
