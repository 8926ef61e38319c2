/*
 * A Room shared statement whose SQL deletes every row of the table named at construction; the name
 * goes into the SQL unquoted.
 */
package app.billing

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/** A shared statement that deletes every row of one table. */
class ClearStatement(database: RoomDatabase, private val table: String) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = "DELETE FROM $table"
}
