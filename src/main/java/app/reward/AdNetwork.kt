/*
 * Only one constant exists, so getNetwork can only return ADMOB.
 */
package app.reward

/** Ad networks the app can serve; the name goes into analytics event names. */
enum class AdNetwork {
    ADMOB,
}
