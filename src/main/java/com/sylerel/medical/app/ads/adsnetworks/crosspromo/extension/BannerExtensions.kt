package com.sylerel.medical.app.ads.adsnetworks.crosspromo.extension

import ads.BannerType
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.models.BannerData
import org.json.JSONObject

/** Reads one banner entry of the cross-promo links JSON. */
fun JSONObject.getBanner(): BannerData = BannerData(
    id = getInt("id"),
    uri = getString("uri"),
    priority = optInt("priority"),
    bannerType = BannerType.valueOf(optString("bannerType", BannerType.TEXT.name)),
    text = optString("text"),
    image = optString("image"),
)

/** An outside link, opened in the browser. */
val String.hasHttpSign: Boolean
    get() = startsWith("http://") || startsWith("https://")

/** "premium/<sale id>": opens the premium screen with that sale. */
val String.hasBayPremiumSign: Boolean
    get() = startsWith("premium/")

/** "share/<text>": shares that text. */
val String.hasShareSign: Boolean
    get() = startsWith("share/")
