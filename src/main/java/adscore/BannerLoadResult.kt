/*
 * Three singleton outcomes of a banner load, so a when over them needs no else branch.
 */
package adscore

/** Outcome of one banner load, recorded on its rule. */
sealed class BannerLoadResult

data object BannerLoadOk : BannerLoadResult()

data object BannerLoadError : BannerLoadResult()

data object BannerLoadFatal : BannerLoadResult()
