/*
 * Holds the application component and a provider built from a SingletonProvider by T2.a_2.a. self
 * points back at this instance.
 */
package app.di;

public final class ViewModelComponentImpl implements Q2.a_2, Q2.f_2, S2.a_2 {
    public final ViewModelComponentImpl self;
    public final AppComponentImpl appComponentImpl;
    public final T2.c_2 provider;

    public ViewModelComponentImpl(AppComponentImpl appComponentImpl) {
        this.self = this;
        this.appComponentImpl = appComponentImpl;
        this.provider = T2.a_2.a(new SingletonProvider());
    }
}
