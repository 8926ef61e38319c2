// Stand-in for requery sqlite-android's SQLiteDatabaseConfiguration: path, open flags, extensions and functions.
package io.requery.android.database.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no label, cache size or locale, unlike requery's.
 */
public final class SQLiteDatabaseConfiguration {
    public final String path;
    public final int openFlags;
    public final List<SQLiteCustomExtension> customExtensions = new ArrayList<>();
    public final List<SQLiteFunction> functions = new ArrayList<>();

    public SQLiteDatabaseConfiguration(String path, int openFlags) {
        this.path = path;
        this.openFlags = openFlags;
    }
}
