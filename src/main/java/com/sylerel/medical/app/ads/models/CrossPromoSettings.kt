/*
 * Defines the banner settings and their Gson adapter. The adapter writes five snake_case keys, and
 * when reading it keeps a default for each key that is absent. Unknown keys are skipped, so newer
 * remote JSON still parses.
 */
package com.sylerel.medical.app.ads.models

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Remote settings of the ad banner: colours of text cross-promo banners, how long a cross-promo
 * banner stays before the next ad request, whether it shows a close icon, and after how many
 * cross-promo banners one request gets none.
 */
class CrossPromoSettings(
    val backgroundColor: String,
    val textColor: String,
    val showTimeout: Long,
    val showCloseIcon: Boolean,
    val crossPromoBannerInterval: Int,
)

/**
 * showTimeout is widened from Int to Long, so, for example, 45000 becomes 45000L.
 */
fun toCrossPromoSettings(
    backgroundColor: String,
    textColor: String,
    showTimeout: Int,
    showCloseIcon: Boolean,
    crossPromoBannerInterval: Int,
) = CrossPromoSettings(backgroundColor, textColor, showTimeout.toLong(), showCloseIcon, crossPromoBannerInterval)

/** Reads and writes [CrossPromoSettings] as the JSON of the "crosspromo_settings" remote key. */
class CrossPromoSettingsAdapter : TypeAdapter<CrossPromoSettings>() {
    override fun write(out: JsonWriter, value: CrossPromoSettings) {
        out.beginObject()
        out.name("background_color").value(value.backgroundColor)
        out.name("text_color").value(value.textColor)
        out.name("show_timeout").value(value.showTimeout)
        out.name("show_close_icon").value(value.showCloseIcon)
        // The interval is written as a long but read back with nextInt, so values must fit in an
        // Int.
        out.name("banner_interval").value(value.crossPromoBannerInterval.toLong())
        out.endObject()
    }

    /**
     * A JSON null or non-object throws at beginObject. For example, {"show_timeout":30000} gives
     * 30000 with the other four defaults.
     */
    override fun read(reader: JsonReader): CrossPromoSettings {
        var backgroundColor = "#5FD1DF"
        var textColor = "#5C16CC"
        var showTimeout = 45000L
        var showCloseIcon = false
        var bannerInterval = 5
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value wins.
            when (reader.nextName()) {
                "background_color" -> backgroundColor = reader.nextString()
                "text_color" -> textColor = reader.nextString()
                "show_timeout" -> showTimeout = reader.nextLong()
                "show_close_icon" -> showCloseIcon = reader.nextBoolean()
                "banner_interval" -> bannerInterval = reader.nextInt()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return CrossPromoSettings(backgroundColor, textColor, showTimeout, showCloseIcon, bannerInterval)
    }
}
