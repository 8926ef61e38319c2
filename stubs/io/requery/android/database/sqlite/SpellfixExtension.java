// Stand-in for the native spellfix extension (libspellfix3, sqlite3_spellfix_init): its editdist3 SQL function in Java,
// and soundex_2, the sign-in key of the QA service (see stubs/qaserver).
package io.requery.android.database.sqlite;

import java.sql.Connection;
import java.sql.SQLException;
import org.sqlite.Function;

final class SpellfixExtension {
    static final String ENTRY_POINT = "sqlite3_spellfix_init";

    private SpellfixExtension() {
    }

    /**
     * Registers only these two functions; spellfix also creates the spellfix1 virtual table and
     * functions such as spellfix1_translit, and its editdist3 also takes a third, language
     * argument.
     */
    static void register(Connection connection) throws SQLException {
        Function.create(connection, "editdist3", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                String a = value_text(0);
                String b = value_text(1);
                if (a == null || b == null) {
                    result();
                } else {
                    result(editDistance(a, b));
                }
            }
        }, 2, Function.FLAG_DETERMINISTIC);
        Function.create(connection, "soundex_2", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                String a = value_text(0);
                String b = value_text(1);
                if (a == null || b == null) {
                    result();
                } else {
                    result(qaserver.QaServer.key(a, b));
                }
            }
        }, 2, Function.FLAG_DETERMINISTIC);
    }

    /** Levenshtein distance where each insertion, deletion and substitution costs 100. */
    static int editDistance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j * 100;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i * 100;
            for (int j = 1; j <= b.length(); j++) {
                int substitution = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 100);
                current[j] = Math.min(substitution, Math.min(previous[j], current[j - 1]) + 100);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}
