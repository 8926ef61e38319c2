// Stand-in for requery sqlite-android's SQLiteFunction: a Java SQL function, registered through sqlite-jdbc.
package io.requery.android.database.sqlite;

import android.database.sqlite.SQLiteException;
import java.sql.Connection;
import java.sql.SQLException;
import org.sqlite.Function;

public final class SQLiteFunction {
    public final String name;
    public final int numArgs;
    public final SQLiteDatabase.Function callback;

    public SQLiteFunction(String name, int numArgs, SQLiteDatabase.Function callback) {
        this.name = name;
        this.numArgs = numArgs;
        this.callback = callback;
    }

    /**
     * Registers through sqlite-jdbc's Function.create on a JDBC connection, whereas requery
     * registers the function natively on its own SQLite connection.
     */
    void register(Connection connection) throws SQLException {
        Function.create(connection, name, new Call(), numArgs);
    }

    private final class Call extends Function implements SQLiteDatabase.Function.Args, SQLiteDatabase.Function.Result {
        @Override
        protected void xFunc() {
            callback.callback(this, this);
        }

        @Override
        public String getString(int arg) {
            try {
                return value_text(arg);
            } catch (SQLException e) {
                throw new SQLiteException(e.getMessage(), e);
            }
        }

        @Override
        public void set(String value) {
            try {
                result(value);
            } catch (SQLException e) {
                throw new SQLiteException(e.getMessage(), e);
            }
        }
    }
}
