/*
 * Manages the on-device reference databases for the current language: a read-write base database
 * with dictionary rows, categories, links and the user's favorites, watch-later list and history,
 * and a read-only full-text database that attaches the base file as dict. getInstance creates the
 * single helper, sets DB_PATH and runs ensureDatabase, which copies the bundled base database from
 * raw resources. If a base file already exists and its stored version is below 21, ensureDatabase
 * replaces it and carries user data across. checkAndUpdate does the same version check for the
 * full-text file. Both connections are kept in shared fields, opened under the instance lock and
 * used by every query method, and returned cursors belong to the caller. closeDatabases drops both
 * connections and the key read from dictionary_compression, and the next openBaseDatabase loads
 * that key again.
 */
package app.database.fts

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import app.crypto.ByteKeyHolder
import app.crypto.StreamCopier
import app.database.sql.LowerStrFunction
import app.detail.LinkInfo
import app.dispatch.RowType
import app.premium.LanguageIds
import app.util.FileHelper
import app.util.FtsQueries
import app.util.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabaseService
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.utils.remoteConfig.models.ConfigSpellcheckForLang
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import io.requery.android.database.sqlite.SQLiteCustomExtension
import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteDatabaseConfiguration
import io.requery.android.database.sqlite.SQLiteFunction
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds both database connections for one data directory; opening, closing and installing all
 * synchronize on the instance, so they do not overlap.
 */
class RefContentDbHelper {

    companion object {
        /**
         * Set only inside the class lock in getInstance, after ensureDatabase has finished
         * installing files.
         */
        private var instance : RefContentDbHelper? = null

        /**
         * The first call fixes DB_PATH and installs the database. Later calls return the same
         * helper and ignore both arguments, so a different directory or service passed later has
         * no effect.
         */
        fun getInstance(
            databaseDirectory: File,
            installService: UnzipAndCopyDatabaseService
        ): RefContentDbHelper {
            // Checks instance before taking the lock and again inside it, so two threads racing on
            // the first call build only one helper.
            return instance ?: synchronized(RefContentDbHelper::class.java) {
                instance?.let{
                    Logger.debug { "DB helper from instance" }
                    it
                }?:RefContentDbHelper().apply {
                    DB_PATH = databaseDirectory
                    ensureDatabase(installService)
                    instance = this
                }
            }
        }

        /**
         * Base file name keyed by the current language id, for example id 3 gives base_3.db, so
         * each language keeps its own file in DB_PATH.
         */
        fun baseDbFileName(): String =
            String.format(LocaleHelper.currentLocale, "base_%d.db", LanguageIds.idFor(StaticData.lang))

        /**
         * Full-text file name built the same way, for example fts_3.db for language id 3.
         */
        fun ftsDbFileName(): String =
            String.format(LocaleHelper.currentLocale, "fts_%d.db", LanguageIds.idFor(StaticData.lang))
    }

    /**
     * Directory holding every database file. It is assigned by getInstance before any other member
     * runs, and reading it earlier throws because it is lateinit.
     */
    lateinit var DB_PATH: File
    /**
     * Null until the first successful open. After closeDatabases it still refers to the closed
     * connection, so checks here also test isOpen.
     */
    var baseDatabase: SQLiteDatabase? = null
    /**
     * Read-only alias of baseDatabase for callers outside this class.
     */
    val database: SQLiteDatabase? get() = baseDatabase
    /**
     * Read-only full-text connection with the base file attached as dict; it is set by
     * openFtsDatabase.
     */
    var ftsDatabase: SQLiteDatabase? = null

    fun logDirectoryFiles(dir: File) {
        val names = mutableListOf<String>()
        if (dir.exists() && dir.isDirectory) {
            dir.listFiles()?.forEach { f -> names.add(f.name) }
        }
        names.joinToString(", ")
    }

    /**
     * Does nothing if the base connection is already open. Otherwise it opens the file with the
     * spellfix extension and the lowerStr SQL function, then loads the compression key. Any
     * failure is logged and reported to Crashlytics instead of thrown, so callers must still check
     * baseDatabase.
     */
    fun openBaseDatabase() {
        Logger.debug { "OPEN BASE" }

        synchronized(this) {
            if (baseDatabase != null && baseDatabase!!.isOpen) return

            Logger.debug { "Base db must be opened (create connection)" }

            try {
                val preferredName = "base.db"
                // A legacy base.db takes precedence over the language-specific file while it
                // exists. ensureDatabase later clears it during reinstall.
                val basePath = if (File(DB_PATH, preferredName).exists()) {
                    preferredName
                } else {
                    baseDbFileName()
                }
                val baseDb = File(DB_PATH, basePath)
                Logger.debug { "db stats ${baseDb.name}" }

                // opened read-write: favorites and history are stored in the base database
                val base = SQLiteDatabaseConfiguration(
                    baseDb.absolutePath, 2
                )
                // The spellfix extension is registered on the base connection, which searchBase
                // hands to WordCorrector.
                val extension = SQLiteCustomExtension("libspellfix3", "sqlite3_spellfix_init")
                base.customExtensions.add(extension)
                // Makes lowerStr, with one argument and backed by LowerStrFunction, callable from
                // SQL run on this connection, such as the queries FtsQueries builds.
                base.functions.add(
                    SQLiteFunction(
                        "lowerStr", 1, LowerStrFunction()
                    )
                )

                // Closes a stale, already closed handle before replacing it. Errors from that
                // close are only logged, so they do not block the new open.
                try {
                    baseDatabase?.close()
                } catch (e: Exception) {
                    Logger.error("RefContentDBHelper", e) { "Can't close base database" }
                }
                baseDatabase = SQLiteDatabase.openDatabase(base, null, null)
                // Runs only after the open succeeds, because it queries baseDatabase.
                loadCompressionData()
            } catch (e: Throwable) {
                Logger.error("RefContentDBHelper", e) { "Can't open base database" }
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Opens the full-text file read-only unless it is already open, then attaches the
     * language-specific base file as dict so one statement can join both. Failures are logged and
     * reported, leaving ftsDatabase null or closed.
     */
    fun openFtsDatabase() {
        Logger.info { "FTS db open ${ftsDbFileName()}" }
        synchronized(this) {
            if (ftsDatabase != null && ftsDatabase!!.isOpen) return@synchronized

            try {
                val ftsDb = File(DB_PATH, ftsDbFileName())

                val ftsConf = SQLiteDatabaseConfiguration(
                    ftsDb.absolutePath, SQLiteDatabase.OPEN_READONLY
                )
                val extension = SQLiteCustomExtension("libspellfix3", "sqlite3_spellfix_init")
                ftsConf.customExtensions.add(extension)
                try {
                    ftsDatabase?.close()
                } catch (e: Exception) {
                    Logger.error("RefContentDBHelper", e) { "Can't close FTS database $ftsDatabase" }
                }
                ftsDatabase?.close()
                ftsDatabase = SQLiteDatabase.openDatabase(ftsConf, null, null)
                val dictDbFile = File(DB_PATH, baseDbFileName())
                // The attach uses baseDbFileName, not the legacy base.db that openBaseDatabase may
                // prefer.
                ftsDatabase!!.execSQL(String.format("ATTACH DATABASE '%s' AS dict", dictDbFile.absolutePath))
            } catch (e: Throwable) {
                Logger.error("UNZIP", e) { "Can't open FTS database" }
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        Logger.info { "OPEN FTS" }
    }

    /**
     * Picks one of three paths. A null or empty filter returns every dictionary row. A
     * non-full-text search matches names in the base database. A full-text search runs on the
     * full-text connection, with spelling correction when enabled. Every filter is lowercased with
     * Locale.ROOT first. It returns null when the search fails or the base connection is missing.
     */
    fun search(filter: String?, searchByName: Boolean, isFullText: Boolean): Cursor? {
        var cursor: Cursor? = null
        var sql: String? = null
        if (TextUtils.isEmpty(filter)) {
            cursor = queryAll(false)
        } else {
            if (!isFullText) {
                val likeParam = filter!!
                    .lowercase(Locale.ROOT)

                cursor = searchBase(likeParam)
            } else {
                // For example, the filter "Aspirin Dose" becomes "aspirin dose" before FtsQueries
                // builds the query from it.
                val matchParam = filter!!.lowercase(Locale.ROOT)

                try {
                    openFtsDatabase()
                    // If the full-text file could not be opened, the search falls back to matching
                    // names in the base database.
                    if (ftsDatabase == null) return searchBase(matchParam)

                    val spellcheckConfig: ConfigSpellcheckForLang =
                        MyApplication.instance.getSettings().currentSpellcheckForLang()

                    // The corrector reads the spellfix tables through the full-text connection;
                    // searchBase builds its own corrector with 0 in place of 1.
                    val corrector =
                        WordCorrector(
                            ftsDatabase!!,
                            spellcheckConfig,
                            1
                        )

                    val spellCheckLangAbility = MyApplication.instance.getSettings().currentSpellcheckForLang().isEnabled

                    sql = FtsQueries.buildDefinitionQuery(
                        matchParam, corrector,
                        LanguageIds.idFor(StaticData.lang), spellCheckLangAbility, searchByName
                    )

                    // An empty query from FtsQueries, for example when the filter yields no usable
                    // terms, means the search returns every row instead of nothing.
                    if (TextUtils.isEmpty(sql)) return queryAll(false)

                    cursor = ftsDatabase!!.query(sql)

                    // A second query runs only when the first finds no rows, spellcheck is enabled
                    // for the language and the config asks for a separate corrected query. In that
                    // case the empty cursor is closed first.
                    if (cursor.count == 0 && spellCheckLangAbility && spellcheckConfig.isSeparateQuery) {
                        cursor.close()

                        val sql2 = FtsQueries.buildCorrectedDefinitionQuery(
                            matchParam, corrector,
                            LanguageIds.idFor(StaticData.lang), searchByName
                        )
                        cursor = ftsDatabase!!.query(sql2)
                        // Reading count makes the cursor run the statement here, so an SQL error
                        // is caught by this try instead of reaching the caller.
                        cursor.count
                    }
                } catch (e: Exception) {
                    // On any failure the partial cursor is closed and null is returned. The filter
                    // and, if one was built, the SQL text are attached to the Crashlytics report.
                    cursor?.close()
                    cursor = null
                    FirebaseCrashlytics.getInstance().setCustomKey("searchFilter", matchParam)
                    if (sql != null) {
                        FirebaseCrashlytics.getInstance().setCustomKey("sql", sql)
                    }
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
        return cursor
    }

    /**
     * Matches names in the base database using a corrector over the base connection. It returns
     * null when the base connection is null or the query fails, and returns every row when
     * FtsQueries yields an empty query.
     */
    private fun searchBase(filter: String): Cursor? {
        var cursor: Cursor? = null
        var sql = ""
        try {
            val spellcheckConfig: ConfigSpellcheckForLang =
                MyApplication.instance.getSettings().currentSpellcheckForLang()
            if (baseDatabase != null) {
                val corrector =
                    WordCorrector(
                        baseDatabase!!,
                        spellcheckConfig,
                        0
                    )

                val spellCheckLangAbility = MyApplication.instance.getSettings().currentSpellcheckForLang().isEnabled
                sql = FtsQueries.buildNameQuery(
                    filter, corrector,
                    LanguageIds.idFor(StaticData.lang), spellCheckLangAbility
                )

                if (TextUtils.isEmpty(sql)) return queryAll(false)

                cursor = baseDatabase!!.query(sql)
                // Forces the query to run inside the try, so a bad statement is logged here and
                // reported to Crashlytics.
                cursor?.count
            }
        } catch (e: Exception) {
            Logger.error("RefContentDBHelper", e) { "Search in base database failed" }
            cursor?.close()
            cursor = null
            FirebaseCrashlytics.getInstance().setCustomKey("searchFilter", filter)
            FirebaseCrashlytics.getInstance().setCustomKey("sql", sql)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return cursor
    }

    /**
     * Replaces a base database whose stored version is below 21 with the bundled copy. Before the
     * swap it saves favorites, watch-later links and history, and restores them afterward. Version
     * 21 or higher leaves the files as they are. An unreadable version counts as 1, so it also
     * triggers the replacement.
     */
    fun reloadFromUnzip(
        installService: UnzipAndCopyDatabaseService
    ) {
        Logger.info { "db reload" }

        // readBaseDbVersion closes both connections when it finishes, which is why the base
        // database is opened again just below.
        val baseDbVersion = readBaseDbVersion()
        Logger.info { "db reload $baseDbVersion" }

        // older databases are replaced by the bundled one, user data is carried over
        if (baseDbVersion < 21) {
            Logger.info { "db reload downgrade version" }

            openBaseDatabase()

            val savedFavorites = ArrayList<SavedFavorite>()
            val watchLater = ArrayList<LinkInfo>()
            val historyQueries = ArrayList<String>()

            var cursor: Cursor? = null

            try {
                cursor = queryFavorites()
                val msg = MyApplication.getContext().resources.getString(
                    R.string.unpack_db
                )
                // Reports step 1 with the unpack message, before the old data is read.
                installService.reportStep(1, msg)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Column 0 of queryFavorites is Lang, stored here in SavedFavorite.id.
                        // markFavorite later matches it against Lang, so the favorite is restored
                        // only for the same language and Url.
                        val langId = cursor.getInt(0)

                        Logger.debug { "favorites $langId" }
                        val link = SavedFavorite().apply {
                            this.id = langId
                            this.url = cursor.getString(1)
                        }
                        savedFavorites.add(link)
                    } while (cursor.moveToNext())
                }

                // Each query replaces cursor without closing the previous one, and only the last
                // cursor is closed after the try.
                cursor = queryWatchLater()
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        watchLater.add(RepoItems.getLinkInfo(cursor))
                    } while (cursor.moveToNext())
                }

                // History comes newest first and only for the current language, capped at 300
                // entries by queryHistory.
                cursor = queryHistory()
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val url = cursor.getString(0)
                        historyQueries.add(url)
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                // A read failure keeps whatever was collected so far, and the reinstall goes ahead
                // anyway.
                Logger.error("UNZIP", e) { "Can't read user data" }
            }
            cursor?.close()
            try {
                val databaseFile = File(DB_PATH, baseDbFileName())
                Logger.info { "db delete start file ${databaseFile.toString()}" }
                // If File.delete fails, Context.deleteFile is tried with the same file name, which
                // looks in the app's internal files directory rather than DB_PATH.
                if (!databaseFile.delete()) {
                    Logger.info { "db delete delete file from internal storage" }
                    val isDeleted = MyApplication.getContext().deleteFile(
                        databaseFile.name
                    )
                    Logger.info { "db delete file from internal storage $isDeleted" }
                }
            } catch (e: Exception) {
                Logger.error("UNZIP", e) { "Can't delete old database" }
            }

            // unpackBase first empties the whole DB_PATH directory, so a legacy base.db and the
            // full-text file are removed too.
            unpackBase(installService)

            // Both connections are closed and the base one reopened, so the restore writes into
            // the freshly copied file.
            closeDatabases()

            openBaseDatabase()

            try {
                // Each item is restored separately, so one failure is logged and the rest still go
                // in.
                savedFavorites.forEach {
                    try {
                        markFavorite(it)
                    } catch (e: Exception) {
                        Logger.error("RefContentDBHelper", e) { "Can't restore favorite" }
                    }
                }

                watchLater.forEach {
                    try {
                        addToWatchLater(it.linkUrl)
                    } catch (e: Exception) {
                        Logger.error("RefContentDBHelper", e) { "Can't restore watch later" }
                    }
                }

                // Read newest first, so added back oldest first to keep the order.
                historyQueries.asReversed().forEach {
                    try {
                        addToHistory(it)
                    } catch (e: Exception) {
                        Logger.error("RefContentDBHelper", e) { "Can't restore history" }
                    }
                }
            } finally {
                Logger.info { "db close old" }
                // The base connection is closed even if restoring fails, so the helper ends this
                // call with no open base connection.
                baseDatabase?.close()
            }
            Logger.info { "db user data restored" }
        }
        Logger.info { "db db reload done" }
    }

    /**
     * Sets is_favorites to 1 on the row whose Lang equals item.id and whose Url equals item.url.
     * If no row matches, nothing changes and no error is raised.
     */
    private fun markFavorite(item: SavedFavorite) {
        val contentValues = ContentValues().apply {
            put("is_favorites", 1)
        }
        val baseDatabase = baseDatabase?:return
        baseDatabase.beginTransaction()
        try {
            baseDatabase.update(
                "dictionary",
                contentValues,
                "Lang=? AND Url=?",
                arrayOf(item.id.toString(), item.url)
            )
            baseDatabase.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            baseDatabase.endTransaction()
        }
    }

    /**
     * Adds the first dictionary row whose Url matches to the history table, unless that row is
     * already there. An existing entry keeps its old place, so queryRecent and queryHistory, which
     * order by history._id, do not move it to the top. An unknown url or a null base connection
     * does nothing.
     */
    fun addToHistory(url: String) {

        val urlWrapper = arrayOf(url)
        val baseDatabase = baseDatabase?:return

        baseDatabase.beginTransaction()
        try {
            val sql =
                "SELECT _id FROM dictionary WHERE Url = ?"
            var cursor = baseDatabase.rawQuery(sql, urlWrapper)
            if (cursor.moveToFirst()) {
                val itemId = cursor.getLong(0)
                cursor.close()

                val historySql =
                    "SELECT itemId FROM history WHERE itemId = ?"
                cursor = baseDatabase.rawQuery(historySql, arrayOf(itemId.toString()))
                if (cursor.moveToFirst()) {
                    cursor.close()
                } else {
                    val contentValues = ContentValues().apply {
                        put("itemId", itemId)
                    }
                    baseDatabase.insert(
                        "history",
                        null,
                        contentValues
                    )
                    // The transaction is marked successful only on the insert path. The other
                    // paths only read, so ending without success loses nothing.
                    baseDatabase.setTransactionSuccessful()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            baseDatabase.endTransaction()
        }
    }

    /**
     * Inserts into watchLater every linksInfo _id whose LinkUrl equals url. If no link matches,
     * the statement inserts nothing and still succeeds.
     */
    private fun addToWatchLater(url: String) {
        val baseDatabase = baseDatabase?:return
        baseDatabase.beginTransaction()
        try {
            baseDatabase.execSQL(
                "INSERT INTO watchLater (id) \n" +
                        "SELECT _id FROM linksInfo WHERE LinkUrl=?",
                arrayOf(url)
            )
            baseDatabase.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            baseDatabase.endTransaction()
        }
    }

    /**
     * Closes both connections under the instance lock, logging close errors without throwing, and
     * clears the shared key, so the next openBaseDatabase loads it again.
     */
    fun closeDatabases() {
        Logger.debug { "db close" }

        synchronized(this) {
            try {
                baseDatabase?.close()
            } catch (ex: Exception) {
                Logger.error("RefContentDBHelper", ex) { "Can't close base database" }
            }

            try {
                ftsDatabase?.close()
            } catch (ex: Exception) {
                Logger.error("RefContentDBHelper", ex) { "Can't close FTS database" }
            }
            ByteKeyHolder.keyBytes = null
        }
    }

    /**
     * Copies the bundled full-text database from a raw resource into DB_PATH under ftsDbFileName,
     * reporting progress 0 and then 100. If the copy fails, the partial file is deleted and the
     * error is only logged.
     */
    private fun unpackFts(installService: UnzipAndCopyDatabaseService) {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        Logger.info { "unpackFts:  exists1" }
        val context = MyApplication.getContext()
        val feature = "fts"
        val packageName =
            "com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary"
        val resources  = context.resources
        val fullName = "$packageName.${context.resources.getString(R.string.features_fts_name_template)}"
        // getIdentifier returns 0 when nothing matches, so a resource named fts in the package
        // built from the template is tried first, then one in the app's own package.
        var ftsResId= resources.getIdentifier(feature, "raw", fullName).takeIf { it != 0 }
            ?: resources.getIdentifier(feature, "raw", context.packageName)
        Logger.info { "unpackFts: fts_id1 $ftsResId" }

        inputStream = context.resources.openRawResource(ftsResId)
        val ftsFile = File(DB_PATH, ftsDbFileName())
        // Opening the file this way truncates any existing full-text file, so checkAndUpdate can
        // overwrite an outdated one in place.
        outputStream = ftsFile.outputStream()

        try {
            val tmpl = context.resources.getString(R.string.unpack_fts)
            installService.reportStep(0, tmpl)
            StreamCopier.copy(inputStream, outputStream, BufferSizeHolder.size.value)
            installService.reportStep(100, tmpl)
        } catch (e: Throwable) {
            Logger.error("UNZIP", e) { "Can't unpack FTS database" }
            try {
                ftsFile.delete()
            } catch (ex: Exception) {
                Logger.error("UNZIP", ex) { "Can't delete FTS database file" }
            }
        } finally {
            Logger.info { "unpackFts: finish reading" }
            outputStream.flush()
            outputStream.close()
            inputStream.close()
        }

        Logger.info { "unpackFts: finish reading" }

    }

    /**
     * Deletes every file and subdirectory in DB_PATH, then copies the bundled raw base database to
     * baseDbFileName with progress 0 and 100. If the copy fails, the partial file is deleted and
     * the error is only logged.
     */
    private fun unpackBase(installService: UnzipAndCopyDatabaseService) {
        val context = MyApplication.getAppContext()

        // listFiles returns null when DB_PATH is not a readable directory, and in that case
        // nothing is deleted.
        val dbFiles = DB_PATH.listFiles()
        dbFiles?.forEach {
            FileHelper.deleteRecursively(it)
        }

        Logger.info { "unpackBase: $DB_PATH" }
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        inputStream = context.resources.openRawResource(R.raw.base)
        val databaseFile = File(DB_PATH, baseDbFileName())

        outputStream = databaseFile.outputStream()
        try {
            Logger.info { "unpackBase: start reading" }

            val tmpl = context.resources.getString(R.string.unpack_db)
            installService.reportStep(0, tmpl)
            StreamCopier.copy(inputStream, outputStream, BufferSizeHolder.size.value)
            installService.reportStep(100, tmpl)
        } catch (e: Throwable) {
            Logger.error("UNZIP", e) { "Can't unpack base database" }
            try {
                databaseFile.delete()
            } catch (ex: Exception) {
                Logger.error("UNZIP", ex) { "Can't delete base database file" }
            }
        } finally {
            outputStream.flush()
            outputStream.close()
            inputStream.close()
        }
    }

    /**
     * Returns Lang, Url and the default row type for every favorite row, in all languages.
     * reloadFromUnzip reads columns 0 and 1 by position.
     */
    private fun queryFavorites(): Cursor? {
        Logger.info { "query favorites" }
        val ref = RowType.getDefault()
        val sql = String.format(
            "Select %s, %s, " + ref.id + " as TypeRowId  FROM %s  WHERE %s > 0 ",
            "Lang",
            "Url",
            "dictionary",
            "is_favorites"
        )
        val cursor = baseDatabase?.query(sql)
        return cursor
    }

    /**
     * Returns id, name, favorite flag, Ext, SmallId and the default row type for dictionary rows.
     * true does not sort: it restricts the rows to those with is_favorites > 0, and there is no
     * ORDER BY. It returns null when the base connection is null.
     */
    fun queryAll(sortByFavorites: Boolean): Cursor? {
        var resRow = RowType.getDefault()
        var sql = String.format(
            "SELECT %s, %s, %s, %s, %s, " + resRow.id + " as TypeRowId FROM %s",
            "_id",
            "Name",
            "is_favorites",
            "Ext",
            "SmallId",
            "dictionary")
        if (sortByFavorites) {
            sql += String.format(" WHERE %s>0", "is_favorites")
        }

        val cursor = if(baseDatabase==null) null else baseDatabase!!.query(sql)
        return cursor
    }

    /**
     * Category 0 lists the categories themselves with the category-view row type. Any other id
     * lists the dictionary rows linked to that category. It returns null when the base connection
     * is null.
     */
    fun queryCategory(categoryId: Int): Cursor? {
        var cursor: Cursor? = null
        if (categoryId == 0) {
            val sql = ("""
            SELECT Id as _id,
                   Name,                 
                   """ + RowType.CATEGORY_VIEW.id + """ as TypeRowId 
                   from categories
        """).trimIndent()

            cursor = if(baseDatabase==null) null else baseDatabase!!.query(sql)
        } else {
            // In the join, a row2categories rowid of 77891200 maps to dictionary _id 26.
            // categoryId is an Int, so it is written into the SQL as plain digits.
            val ref = RowType.getDefault()
            // row ids in row2categories are offset by 77891174
            val sql = ("""
            SELECT 
                _id,
                Name,
                is_favorites,
                Ext,
                SmallId,
                """ + ref.id + """ as TypeRowId 
            FROM dictionary c
                INNER JOIN row2categories r on (r.rowid - 77891174)=c._id and r.categoryid=${categoryId}
            """).trimIndent()
            cursor = if(baseDatabase==null) null else baseDatabase!!.query(sql)
        }
        return cursor
    }

    /**
     * Returns the detail columns for one dictionary _id. It needs an open base connection, because
     * a null handle throws from the non-null assertion.
     */
    fun queryById(id: Int): Cursor {
        val sql = String.format(
            "SELECT  %s, %s, %s, %s, %s, %s, %s, %s FROM %s WHERE %s=%s",
            "_id",
            "Name",
            "Ext",
            "SmallId",
            "Ref",
            "is_favorites",
            "Url",
            "KwRef",
            "dictionary",
            "_id",
            id
        )
        val cursor = baseDatabase!!.query(sql)
        return cursor
    }

    /**
     * The url is bound as a parameter.
     */
    fun queryByUrl(url: String?): Cursor {
        // Only rows in the current language are searched. The language id is written into the SQL
        // text and the url is bound.
        val sql = String.format(
            "SELECT  %s, %s, %s, %s, %s, %s, %s, %s FROM %s WHERE Lang = %s AND %s=?",
            "_id",
            "Name",
            "Ext",
            "SmallId",
            "Ref",
            "is_favorites",
            "Url",
            "KwRef",
            "dictionary",
            LanguageIds.idFor(StaticData.lang),
            "Url"
        )
        val cursor = baseDatabase!!.rawQuery(sql, arrayOf(url))
        return cursor
    }

    /**
     * Reads the given columns of one dictionary row. A null or empty array falls back to
     * is_favorites alone. Column names are joined into the SQL unquoted, so they must be valid
     * identifiers.
     */
    fun queryItemFields(itemId: Int, columns: Array<String>?): Cursor {
        var columns = columns
        if (columns == null || columns.size == 0) {
            columns = arrayOf("is_favorites")
        }
        val sql = String.format(
            "SELECT %s FROM %s WHERE %s=%s ORDER BY %s",
            FtsQueries.joinWithComma(columns),
            "dictionary",
            "_id",
            itemId,
            "Name"
        )
        val cursor = baseDatabase!!.query(sql)
        return cursor
    }

    /**
     * Returns the current language's dictionary rows that are in history, most recently added
     * first by history._id, at most 300. The first column is dictionary._id.
     */
    fun queryRecent(): Cursor? {
        val currentLang = StaticData.lang
        val sql = String.format(
            Locale.US, ("""
                    SELECT %s.%s,  %s, %s, %s, %s, """ + RowType.getDefault().id + """ as TypeRowId
                    FROM %s 
                    INNER JOIN %s ON %s.%s=%s 
                    WHERE Lang = %s 
                    ORDER BY %s.%s DESC  
                    LIMIT %d
                """).trimIndent(),
            "dictionary",
            "_id",
            "Name",
            "is_favorites",
            "Ext",
            "SmallId",
            "history",
            "dictionary",
            "dictionary",
            "_id",
            "itemId",
            LanguageIds.idFor(currentLang),
            "history",
            "_id",
            300
        )
        val cursor = if(baseDatabase==null) null else baseDatabase!!.query(sql)
        return cursor
    }

    /**
     * The linksInfo _id is returned under the alias id; the url is bound as a parameter.
     */
    fun queryLinkInfoByUrl(linkUrl: String): Cursor {
        val sql =
            "SELECT  _id as id, LinkUrl, Type, Abstract, MainImage, ExternalUrl  FROM linksInfo  WHERE LinkUrl=?"
        val cursor = baseDatabase!!.rawQuery(sql, arrayOf(linkUrl))
        return cursor
    }

    /**
     * Reads the four url columns of one row in the urlimage table, matched by _id.
     */
    fun queryUrlsById(id: Int): Cursor {
        val sql = String.format(
            "SELECT  %s, %s, %s, %s FROM %s WHERE %s=%s",
            "_id",
            "urlFull",
            "urlSmall",
            "urlDescription",
            "urlimage",
            "_id",
            id
        )
        val cursor = baseDatabase!!.query(sql)
        return cursor
    }

    /**
     * Runs queryUrlsById on the IO dispatcher; the caller owns and must close the returned cursor.
     */
    suspend fun loadAsync(itemId: Int): Cursor {
        return withContext(Dispatchers.IO) {
            queryUrlsById(itemId)
        }
    }

    /**
     * Returns dbversion from the base parameters table, or 1 when the connection, table or row is
     * missing. It always closes both connections afterward, including the full-text one.
     */
    fun readBaseDbVersion(): Int {
        var version = 1
        openBaseDatabase()
        try {
            baseDatabase?.rawQuery("SELECT ParameterValue FROM parameters WHERE ParameterName='dbversion'", null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    version = cursor.getInt(0)
                }
            }
        } catch (e: Exception) {
            Logger.error("RefContentDBHelper", e) { "Can't read base database version" }
        } finally {
            closeDatabases()
        }
        return version
    }

    /**
     * Same as readBaseDbVersion but for the full-text file. It also closes both connections when
     * done.
     */
    fun readFtsDbVersion(): Int {
        Logger.info { "readFtsDbVersion read version " }
        var version = 1
        openFtsDatabase()
        try {
            ftsDatabase?.rawQuery("select ParameterValue from parameters where ParameterName='dbversion'", null)?.use {
                if (it.moveToFirst()) {
                    version = it.getInt(0)
                }
            }
        } catch (e: Exception) {
            Logger.error("RefContentDBHelper", e) { "Can't read FTS database version" }
        } finally {
            Logger.info { "readFtsDbVersion: close databases" }
            closeDatabases()
        }
        return version
    }

    /**
     * Joins watchLater entries to their linksInfo rows, ordered by LinkUrl, with the watch-later
     * row type. It returns null if the base connection is null.
     */
    fun queryWatchLater(): Cursor? {
        val sql = ("""
            SELECT w.Id, LinkUrl, Type, 
                    Abstract, MainImage, ExternalUrl, l._id,
                     """ + RowType.WATCH_LATER.id + """ as TypeRowId
            FROM watchLater w
            INNER JOIN linksInfo l ON l._id=w.id 
            ORDER BY LinkUrl
            """).trimIndent()

        val cursor = baseDatabase?.query(sql)
        return cursor
    }

    /**
     * Returns only Url for the current language's history rows, newest first, at most 300;
     * reloadFromUnzip reads column 0.
     */
    private fun queryHistory(): Cursor? {
        val sql = String.format(
            Locale.US,
            "SELECT %s FROM %s INNER JOIN %s ON %s.%s=%s WHERE Lang = %s ORDER BY %s.%s DESC  LIMIT %d",
            "Url",
            "history",
            "dictionary",
            "dictionary",
            "_id",
            "itemId",
            LanguageIds.idFor(StaticData.lang),
            "history",
            "_id",
            300
        )

        val cursor = baseDatabase?.query(sql)
        return cursor
    }

    /**
     * Makes sure DB_PATH exists, then either reloads an existing base file (legacy base.db first,
     * then the language-specific name) or installs the bundled copy when neither exists. It throws
     * Error if DB_PATH is not a directory.
     */
    fun ensureDatabase(installService: UnzipAndCopyDatabaseService) {
        Logger.info { "db ensure" }

        synchronized(this) {
            DB_PATH.mkdirs()
            // mkdirs returns false when the directory already exists, so the Error is thrown only
            // when DB_PATH is still not a directory.
            if (!DB_PATH.mkdirs() && !DB_PATH.isDirectory)
                throw Error("Error can't create path")

            if (File(DB_PATH, "base.db").exists()) {
                Logger.info { "db exists legacy" }
                reloadFromUnzip(installService)
                return@synchronized
            }

            val fileName = RefContentDbHelper.baseDbFileName()

            if (File(DB_PATH, fileName).exists()) {
                Logger.info { "db exists suffix" }
                reloadFromUnzip(installService)
            } else {
                Logger.info { "db not exists" }

                // unpackBase empties DB_PATH before copying, so this empty file is replaced by the
                // copied database.
                File(DB_PATH, fileName).createNewFile()
                try {
                    unpackBase(installService)
                } catch (e: IOException) {
                    throw Error("Error copying database", e)
                }
            }
        }
        Logger.info { "db db ensure done" }
    }

    /**
     * Installs the full-text database when its file is missing, or when its stored version is
     * below 21. A version read that fails counts as 1 and also triggers reinstall. Both
     * connections end up closed after a version check.
     */
    fun checkAndUpdate(installService: UnzipAndCopyDatabaseService) {
        Logger.info { "check and update fts db ${ftsDbFileName()}" }
        synchronized(this@RefContentDbHelper) {
            if (File(DB_PATH, ftsDbFileName()).exists()) {
                Logger.info { "db fts file exists" }
                val ftsDbVersion = readFtsDbVersion()
                Logger.info { "db fts file exists version = $ftsDbVersion" }
                if (ftsDbVersion < 21)
                    unpackFts(installService)
            } else {
                Logger.info { "db fts file not exists" }
                this@RefContentDbHelper.unpackFts(installService)
            }
        }
        Logger.info { "db fts mgr" }
    }

    /**
     * Reads the blob in dictionary_compression row 0 into ByteKeyHolder, but only if no key is
     * held yet, so the first key loaded stays until closeDatabases clears it.
     */
    private fun loadCompressionData() {
        baseDatabase!!.query("select Data from dictionary_compression where _id=0").use { cursor ->
            if (cursor.moveToFirst()) {
                val key = cursor.getBlob(0)!!
                if (ByteKeyHolder.keyBytes == null) {
                    ByteKeyHolder.keyBytes = key
                }
            }
        }
    }
}
