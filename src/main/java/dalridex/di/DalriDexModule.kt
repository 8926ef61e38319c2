/*
 * Supplies the search-by-image dependencies as static factory functions: coroutine dispatchers, a
 * TokenManager, the Room database and its DAO, and the network data source. Nothing wires them
 * together here, so callers chain them, passing provideIoDispatcher and provideBaseUrl into
 * provideApiClient and provideDatabase into provideDao.
 */
package dalridex.di

import android.content.Context
import androidx.room.Room
import app.auth.TokenManager
import app.dalridex.DalriDexDao
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local.DalriDexDatabase
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network.NetworkDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import dalridex.network.FallbackNetworkDataSource
import retrofit2.Retrofit

abstract class DalriDexModule {
    companion object {
        @JvmStatic
        fun provideDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default

        @JvmStatic
        fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO

        @JvmStatic
        fun provideApiClient(
            ioDispatcher: CoroutineDispatcher,
            baseUrl: String
        ): TokenManager {
            return TokenManager(
                ioDispatcher,
                baseUrl
            )
        }

        @JvmStatic
        fun provideBaseUrl(): String {
            // The URL is read from the application settings on each call, so it reflects the
            // settings at that moment.
            val apiUrl =
                MyApplication.instance.getSettings().searchByImageParams.url
            return apiUrl
        }

        @JvmStatic
        fun provideDatabase(
            context: Context
        ): DalriDexDatabase {
            // Using the application context keeps the database from holding a shorter-lived
            // context; each call builds a new instance.
            val database = Room.databaseBuilder(
                context.applicationContext,
                DalriDexDatabase::class.java,
                "photo_recognition_database"
            ).build()
            return database
        }

        @JvmStatic
        fun provideDao(
            database: DalriDexDatabase
        ): DalriDexDao = database.dao()

        // Falls back to a local implementation when no service factory is available.
        @JvmStatic
        fun provideNetworkDataSource(
            factory: Retrofit?
        ): NetworkDataSource {
            // With a Retrofit instance, create returns an implementation of the interface's
            // annotated methods.
            val source: NetworkDataSource = factory?.create(NetworkDataSource::class.java) ?: FallbackNetworkDataSource()
            return source
        }
    }
}
