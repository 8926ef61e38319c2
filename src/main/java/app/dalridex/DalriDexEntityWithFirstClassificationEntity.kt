package app.dalridex

import androidx.room.ColumnInfo

// --- Фотография с первой классификацией ---
data class DalriDexEntityWithFirstClassificationEntity(
    val id: Long,
    val imagePath: String?,
    val state: String?,
    @ColumnInfo(name = "name")
    val name: String?,
    @ColumnInfo(name = "confidence")
    val confidence: Float?,
    val createdAt: Long
)
