/*
 * Holds one classification result tied to a recognition row through dalriDexId. The cascade
 * removes a row's classifications when their parent row is deleted, and the index covers lookups
 * by parent id.
 */
package app.dalridex

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

// --- Результаты классификации ---
@Entity(
    tableName = "entity_classifications",
    foreignKeys = [
        ForeignKey(
            entity = DalriDexEntity::class,
            parentColumns = ["id"],
            childColumns = ["dalriDexId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("dalriDexId")]
)
data class EntityClassificationEntity(
    @PrimaryKey(autoGenerate = true)
    @JvmField val id: Long = 0,
    @JvmField val dalriDexId: Long,
    @JvmField val name: String,
    @JvmField val nameEn: String,
    @JvmField val entityId: Int,
    @JvmField val confidence: Float,
    @JvmField val description: String
)
