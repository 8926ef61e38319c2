/*
 * Wraps a WorkSpecDao_Impl as a one-argument function that takes a HashMap and passes it to one of
 * that DAO's static helpers.
 */
package androidx.work.impl.model;

import java.util.HashMap;

import kotlin.jvm.functions.Function1;

public final class c_2 implements Function1 {
    public final int b;
    public final WorkSpecDao_Impl c;

    public c_2(
            WorkSpecDao_Impl workSpecDao_Impl,
            int i) {
        this.b = i;
        this.c = workSpecDao_Impl;
    }

    @Override
    public final Object invoke(Object obj) {
        // Selector 0 picks helper b; every other value picks helper a.
        return (this.b == 0) ? WorkSpecDao_Impl.b(this.c, (HashMap) obj) : WorkSpecDao_Impl.a(this.c, (HashMap) obj);
    }
}
