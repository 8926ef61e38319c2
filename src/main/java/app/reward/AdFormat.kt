/*
 * Renaming a constant changes every string built from its name.
 */
package app.reward

/** Ad formats; the name goes into analytics event names and matches cross-promo "adType". */
enum class AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED,
}
