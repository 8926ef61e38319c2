package app.dalridex

import androidx.room.Entity
import androidx.room.PrimaryKey

// --- Исходная запись фотографии ---
@Entity(tableName = "photo_recognition")
data class DalriDexEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val imagePath: String?, // Путь к изображению
    val state: String?,     // Состояние
    val taskId: String?,    // Task ID
    val error: Boolean,     // Были ли ошибки
    val message: String?,   // Общее сообщение
    val improvementSuggestion: String?, // Рекомендация по улучшению
    val createdAt: Long
)
