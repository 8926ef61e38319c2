package app.dalridex

import androidx.room.Entity
import androidx.room.PrimaryKey

// --- Исходная запись фотографии ---
@Entity(tableName = "photo_recognition")
data class DalriDexEntity(
    @PrimaryKey(autoGenerate = true)
    @JvmField val id: Long,
    @JvmField val imagePath: String?, // Путь к изображению
    @JvmField val state: String?,     // Состояние
    @JvmField val taskId: String?,    // Task ID
    @JvmField val error: Boolean,     // Были ли ошибки
    @JvmField val message: String?,   // Общее сообщение
    @JvmField val improvementSuggestion: String?, // Рекомендация по улучшению
    @JvmField val createdAt: Long
)
