package app.di;

import app.util.LinksCallback;

public final class AppComponentImpl implements IoWorker, N2.a_2, Q2.d, S2.a_2 {
    public final AppComponentImpl self;
    public final LinksCallback appModule;
    public final T2.c_2 baseUrl;
    public final T2.c_2 tokenManager;
    public final T2.c_2 retrofit;
    public final T2.c_2 networkDataSource;
    public final T2.c_2 photoDatabase;
    public final T2.c_2 accountId;
    public final T2.c_2 accountType;
    public final T2.c_2 interactor;

    /**
     * Each SwitchingProvider only stores this and its number. The bound object is built in get(),
     * so it can read fields assigned after it.
     */
    public AppComponentImpl(LinksCallback appModule) {
        this.self = this;
        this.appModule = appModule;
        this.baseUrl = T2.a_2.a(new SwitchingProvider(this, 2));
        this.tokenManager = T2.a_2.a(new SwitchingProvider(this, 1));
        this.retrofit = T2.a_2.a(new SwitchingProvider(this, 4));
        this.networkDataSource = T2.a_2.a(new SwitchingProvider(this, 3));
        this.photoDatabase = T2.a_2.a(new SwitchingProvider(this, 5));
        this.accountId = T2.a_2.a(new SwitchingProvider(this, 6));
        this.accountType = T2.a_2.a(new SwitchingProvider(this, 7));
        // Depends on every provider above, so it is wired last.
        this.interactor = T2.a_2.a(new SwitchingProvider(this, 0));
    }
}
