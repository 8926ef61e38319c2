package com.sylerel.medical.app.ads.adsnetworks.crosspromo.models

import ads.BannerType

/** One cross-promo banner: what it shows ([text], [image] URL) and the action [uri] its click runs. */
class BannerData(
    val id: Int,
    val uri: String,
    val priority: Int,
    val bannerType: BannerType,
    val text: String,
    val image: String,
)
