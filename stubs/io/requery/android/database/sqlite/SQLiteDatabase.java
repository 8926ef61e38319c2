// Stand-in for requery sqlite-android's SQLiteDatabase: hands the work on to org.xerial sqlite-jdbc (SQLite with FTS5).
package io.requery.android.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.sqlite.SQLiteConfig;

public final class SQLiteDatabase {
    public static final int OPEN_READONLY = 0x00000001;

    /**
     * Args and Result carry strings only; requery's also carry blobs, integers, doubles and null.
     */
    public interface Function {
        interface Args {
            String getString(int arg);
        }

        interface Result {
            void set(String value);
        }

        void callback(Args args, Result result);
    }

    private final Connection connection;
    private boolean transactionSuccessful;

    private SQLiteDatabase(Connection connection) {
        this.connection = connection;
    }

    /**
     * The factory, the errorHandler and every openFlags bit but read-only are ignored; requery
     * uses them.
     */
    public static SQLiteDatabase openDatabase(SQLiteDatabaseConfiguration configuration,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly((configuration.openFlags & OPEN_READONLY) != 0);
        Connection connection = null;
        try {
            connection = config.createConnection("jdbc:sqlite:" + configuration.path);
            for (SQLiteCustomExtension extension : configuration.customExtensions) {
                // Only the spellfix entry point passes, and Java functions serve it; requery loads
                // the native library at any extension's path.
                if (!SpellfixExtension.ENTRY_POINT.equals(extension.entryPoint)) {
                    throw new SQLException("cannot load extension " + extension.path + " on the JVM");
                }
                SpellfixExtension.register(connection);
            }
            for (SQLiteFunction function : configuration.functions) {
                function.register(connection);
            }
            return new SQLiteDatabase(connection);
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ignored) {
                }
            }
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public boolean isOpen() {
        try {
            return !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor query(String sql) {
        return rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try (PreparedStatement statement = prepare(sql, selectionArgs);
             ResultSet rows = statement.executeQuery()) {
            ResultSetMetaData meta = rows.getMetaData();
            String[] columns = new String[meta.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = meta.getColumnLabel(i + 1);
            }
            // Every row is read now into a MatrixCursor; Android's cursor fills a window lazily as
            // it moves.
            MatrixCursor cursor = new MatrixCursor(columns);
            while (rows.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    Object value = rows.getObject(i + 1);
                    row[i] = value instanceof Integer ? Long.valueOf((Integer) value) : value;
                }
                cursor.addRow(row);
            }
            return cursor;
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql) {
        execSQL(sql, null);
    }

    /**
     * A null bindArgs runs without arguments here; Android's two-argument execSQL throws
     * IllegalArgumentException on null.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        try (PreparedStatement statement = prepare(sql, bindArgs)) {
            statement.execute();
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        List<String> columns = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> value : values.valueSet()) {
            columns.add(value.getKey());
            args.add(value.getValue());
        }
        String sql = columns.isEmpty()
                ? "INSERT INTO " + table + " (" + nullColumnHack + ") VALUES (NULL)"
                : "INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES ("
                        + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
        try (PreparedStatement statement = prepare(sql, args.toArray())) {
            statement.executeUpdate();
        } catch (SQLException e) {
            Log.e("SQLiteDatabase", "Error inserting " + values, e);
            return -1;
        }
        try (Cursor rowId = rawQuery("SELECT last_insert_rowid()", null)) {
            rowId.moveToFirst();
            return rowId.getLong(0);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        List<String> assignments = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> value : values.valueSet()) {
            assignments.add(value.getKey() + "=?");
            args.add(value.getValue());
        }
        String sql = "UPDATE " + table + " SET " + String.join(",", assignments);
        if (whereClause != null && !whereClause.isEmpty()) {
            sql += " WHERE " + whereClause;
        }
        if (whereArgs != null) {
            args.addAll(Arrays.asList(whereArgs));
        }
        try (PreparedStatement statement = prepare(sql, args.toArray())) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void beginTransaction() {
        // Does not nest: a second call sends BEGIN inside the open transaction, which SQLite
        // rejects, where Android nests and commits only if every level was marked successful.
        execSQL("BEGIN EXCLUSIVE");
        transactionSuccessful = false;
    }

    public void setTransactionSuccessful() {
        transactionSuccessful = true;
    }

    public void endTransaction() {
        execSQL(transactionSuccessful ? "COMMIT" : "ROLLBACK");
        transactionSuccessful = false;
    }

    public boolean isDatabaseIntegrityOk() {
        try (Cursor check = rawQuery("PRAGMA integrity_check", null)) {
            return check.moveToFirst() && "ok".equalsIgnoreCase(check.getString(0));
        }
    }

    private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
        }
        return statement;
    }
}
