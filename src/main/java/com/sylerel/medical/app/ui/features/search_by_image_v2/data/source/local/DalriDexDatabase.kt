/*
 * Declares a Room database of three entities at schema version 1, whose abstract dao() is the
 * single access point to all of their tables.
 */
package com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local

import androidx.room.Database
import androidx.room.RoomDatabase
import app.dalridex.DalriDexDao
import app.dalridex.DalriDexEntity
import app.dalridex.EntityClassificationEntity
import app.dalridex.UserFeedbackEntity

@Database(
    entities = [DalriDexEntity::class, EntityClassificationEntity::class, UserFeedbackEntity::class],
    version = 1
)
abstract class DalriDexDatabase : RoomDatabase() {
    abstract fun dao(): DalriDexDao
}
