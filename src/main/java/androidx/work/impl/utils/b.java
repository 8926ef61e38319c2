/*
 * Runnable that stores a database, a string and a WorkManagerImpl, and when run hands all three to
 * one of two cancel helpers, picked by a stored selector.
 */
package androidx.work.impl.utils;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;

public final class b implements Runnable {
    public final int b;
    public final WorkDatabase c;
    public final String d;
    public final WorkManagerImpl f;

    public b(
            WorkDatabase workDatabase,
            String string,
            WorkManagerImpl workManagerImpl,
            int i) {
        this.b = i;
        this.c = workDatabase;
        this.d = string;
        this.f = workManagerImpl;
    }

    @Override
    public final void run() {
        // Any nonzero selector calls CancelWorkRunnable.a; only 0 calls the forTag helper.
        if (this.b != 0) {
            CancelWorkRunnable.a(this.c, this.d, this.f);
        } else {
            CancelWorkRunnable$forTag$1.a(this.c, this.d, this.f);
        }
    }
}
