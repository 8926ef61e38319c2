/*
 * Lowers its first argument with Kotlin's locale-independent lowercase, so "ÄRZTE" becomes
 * "ärzte"; a NULL argument gives a NULL result.
 */
package app.database.sql

import io.requery.android.database.sqlite.SQLiteDatabase

/**
 * SQL lowerStr(x): lower case of any alphabet, where SQLite's lower() folds ASCII only.
 */
class LowerStrFunction : SQLiteDatabase.Function {
    override fun callback(args: SQLiteDatabase.Function.Args, result: SQLiteDatabase.Function.Result) {
        result.set(args.getString(0)?.lowercase())
    }
}
