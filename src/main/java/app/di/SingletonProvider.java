/*
 * Each get call returns a new P2.i_2 instance.
 */
package app.di;

public final class SingletonProvider implements T2.c_2 {
    @Override
    public final Object get() {
        return new P2.i_2();
    }
}
