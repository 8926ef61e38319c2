// Stand-in for requery sqlite-android's SQLiteCustomExtension: names a native extension to load at open time.
package io.requery.android.database.sqlite;

public final class SQLiteCustomExtension {
    public final String path;
    public final String entryPoint;

    public SQLiteCustomExtension(String path, String entryPoint) {
        this.path = path;
        this.entryPoint = entryPoint;
    }
}
