package app.util

/** Start-up flags read by the premium screen. */
object PremiumBayPack {
    /** True once the downloaded premium pages are unpacked and can be shown. */
    @Volatile
    @JvmStatic
    var isUnpacked: Boolean = false
}
