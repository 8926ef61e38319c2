package com.sylerel.medical.app.data.models

class Title(private val id: Int, private var name: String, private var definition: String? = null, private val isFavorite: Int, previewExtension: String?,
            previewId: Int?, private val entityId:Int? = null) {

    private var previewUrl: String? = null
    init {
        if (previewExtension != null && previewId != null && previewId != 0) {
            previewUrl = (if (StaticData.module_assets) "file:///android_asset/m" else "https://appimages.publisher.example/buckets0") + "/" + StaticData.lang + "/thumbnails/" + previewId + "_small." + previewExtension
        }
    }

    fun getDefinition() = this.definition

    fun getEntityId() = this.entityId

    fun getId() = this.id

    fun getName() = this.name

    fun getPreviewUrl() = this.previewUrl

    fun getFavorite() = this.isFavorite

    fun setDefinition(definition: String?) {
        this.definition = definition
    }

    fun setName(name: String) {
        this.name = name
    }
}
