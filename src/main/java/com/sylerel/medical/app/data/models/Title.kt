/*
 * Holds one list entry's id, name, optional definition and favorite flag, and builds its thumbnail
 * URL at construction.
 */
package com.sylerel.medical.app.data.models

class Title(val id: Int, var name: String, var definition: String? = null, private val isFavorite: Int, previewExtension: String?,
            previewId: Int?, val entityId:Int? = null) {

    var previewUrl: String? = null
        private set
    init {
        // No URL is built when the extension or id is null or the id is 0. Otherwise, with lang
        // en, id 42 and extension webp, the URL ends in /en/thumbnails/42_small.webp. It sits
        // under the local asset root when the assets module is installed, else under the remote
        // image host.
        if (previewExtension != null && previewId != null && previewId != 0) {
            previewUrl = (if (StaticData.isAssetsModuleInstalled) "file:///android_asset/m" else "https://appimages.publisher.example/buckets0") + "/" + StaticData.lang + "/thumbnails/" + previewId + "_small." + previewExtension
        }
    }

    fun getFavorite() = this.isFavorite
}
