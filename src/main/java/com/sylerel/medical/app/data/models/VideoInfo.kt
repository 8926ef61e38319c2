/*
 * Parses one video row from a cursor into a VideoInfo and produces the app's fun: links for
 * opening and saving the video. fromCursor reads four string columns: it takes the numeric id and
 * title from the first and the video id from the fourth. Preview URLs are built from the current
 * language and from whether the assets module is installed. Any failed match yields null instead
 * of an object.
 */
package com.sylerel.medical.app.data.models

import android.database.Cursor
import app.premium.LanguageIds
import app.strings.StringUtils
import java.net.URLEncoder

class VideoInfo(
    private val id: Int,
    private val title: String,
    private val description: String,
    private val previewWebP: String,
    private val previewGif: String,
    private val videoContentId: String
) {

    fun getDescription(): String {
        return this.description
    }

    fun getPreviewGif(): String {
        return this.previewGif
    }

    fun getPreviewWebP(): String {
        return this.previewWebP
    }

    fun getTitle() = this.title

    /**
     * The video id is URL-encoded as UTF-8 before being joined to the link.
     */
    fun openVideoLink(): String {
        return StringUtils.concat("fun:open_video/", URLEncoder.encode(this.videoContentId, "UTF-8"))
    }

    fun readLaterLink(): String {
        // URLEncoder turns spaces into plus signs, so id 12 and title Knee exam give
        // fun:read_later/video/12/Knee+exam.
        return "fun:read_later/video/" + this.id + "/" + URLEncoder.encode(this.title, "UTF-8")
    }

    companion object {

        private val regexVideo = Regex("x-data://video/([0-9]+)/(.*)", RegexOption.IGNORE_CASE)
        /**
         * The captured video id is everything after v=, including any later query parameters.
         */
        private val regexYoutube = Regex("https://www.youtube.com/watch\\?v=(.*)", RegexOption.IGNORE_CASE)

        fun fromCursor(cursor: Cursor): VideoInfo? {
            val videoLink = cursor.getString(0)
            val description = cursor.getString(1)
            val previewImage = cursor.getString(2)
            val youtubeLink = cursor.getString(3)
            val videoMatch = regexVideo.find(videoLink)
            if (videoMatch == null) return null;
            val id: String = videoMatch.groups[1]?.value ?: return null
            val title: String = videoMatch.groups[2]?.value ?: return null
            val youtubeMatch = regexYoutube.find(youtubeLink)
            if (youtubeMatch == null) return null;
            val videoContentId: String = youtubeMatch.groups[1]?.value ?: return null
            // The GIF URL uses the numeric language id from LanguageIds and the id from the link,
            // and it does not depend on the assets module.
            val previewGif = "https://res.publisher.example/video/66/" + LanguageIds.languageId(StaticData.lang) + "/gif/${id}.gif"
            val previewHost = if (StaticData.isAssetsModuleInstalled) "file:///android_asset/m" else "https://appimages.publisher.example/buckets0"
            // A slash is added only when previewImage lacks one, so /p/1.webp and p/1.webp both
            // end up as host/p/1.webp.
            val previewWebP = previewHost + (if (previewImage.startsWith("/")) "" else "/") + previewImage
            // The id holds only digits, but a value beyond Int range makes toInt throw
            // NumberFormatException.
            return VideoInfo(id.toInt(), title, description, previewWebP, previewGif, videoContentId)
        }

    }
}
