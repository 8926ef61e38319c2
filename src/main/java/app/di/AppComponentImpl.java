/*
 * Holds the application-wide graph as eight providers. Each one wraps a SwitchingProvider index in
 * DoubleCheck, so each value is built on the first get and the same instance is returned
 * afterwards. Nothing is built in the constructor. A provider may refer to a field assigned later,
 * because the fields are read only when get runs.
 */
package app.di;

import javax.inject.Provider;

import app.util.LinksCallback;
import dagger.internal.DoubleCheck;

public final class AppComponentImpl {
    public final AppComponentImpl self;
    public final LinksCallback appModule;
    public final Provider baseUrl;
    public final Provider tokenManager;
    public final Provider retrofit;
    public final Provider networkDataSource;
    public final Provider photoDatabase;
    public final Provider pollDelayMs;
    public final Provider retryCount;
    public final Provider interactor;

    public AppComponentImpl(LinksCallback appModule) {
        this.self = this;
        this.appModule = appModule;
        // Indexes map to the cases in SwitchingProvider.get. For example, 2 yields the base URL
        // and 0 the interactor.
        this.baseUrl = DoubleCheck.provider(new SwitchingProvider(this, 2));
        this.tokenManager = DoubleCheck.provider(new SwitchingProvider(this, 1));
        this.retrofit = DoubleCheck.provider(new SwitchingProvider(this, 4));
        this.networkDataSource = DoubleCheck.provider(new SwitchingProvider(this, 3));
        this.photoDatabase = DoubleCheck.provider(new SwitchingProvider(this, 5));
        this.pollDelayMs = DoubleCheck.provider(new SwitchingProvider(this, 6));
        this.retryCount = DoubleCheck.provider(new SwitchingProvider(this, 7));
        this.interactor = DoubleCheck.provider(new SwitchingProvider(this, 0));
    }
}
