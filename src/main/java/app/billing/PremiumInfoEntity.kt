/*
 * A Room entity whose primary key defaults to 1, so the table holds a single row as long as id is
 * left unchanged.
 */
package app.billing

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The single premium_info row: whether the premium purchase is active. */
@Entity(tableName = "premium_info")
class PremiumInfoEntity(@JvmField val active: Boolean) {
    @PrimaryKey
    @JvmField
    var id: Int = 1
}
