/*
 * Creates one application dependency per index on request, reading other dependencies through the
 * fields of AppComponentImpl. Because those fields wrap each index in DoubleCheck, each case runs
 * at most once per component. Dependencies chain through the providers: the interactor pulls the
 * token manager, network source, database, poll delay and retry count. The network source pulls
 * Retrofit, which pulls the base URL.
 */
package app.di;

import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local.DalriDexDatabase;
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network.NetworkDataSource;

import javax.inject.Provider;

import api.RetrofitFactory;
import app.auth.TokenManager;
import dalridex.di.DalriDexModule;
import recognition.Interactor;
import retrofit2.Retrofit;

public final class SwitchingProvider implements Provider {
    public final AppComponentImpl appComponentImpl;
    public final int value;

    public SwitchingProvider(AppComponentImpl appComponentImpl, int value) {
        this.appComponentImpl = appComponentImpl;
        this.value = value;
    }

    @Override
    public final Object get() {
        AppComponentImpl appComponent = appComponentImpl;
        int value = this.value;
        switch (value) {
            case 0:
                // Forces creation of five other singletons the first time it runs. The DAO and
                // both dispatchers come straight from DalriDexModule and are not cached here.
                return new Interactor((TokenManager) appComponent.tokenManager.get(), (NetworkDataSource) appComponent.networkDataSource.get(), DalriDexModule.provideDao((DalriDexDatabase) appComponent.photoDatabase.get()), DalriDexModule.provideIoDispatcher(), DalriDexModule.provideDefaultDispatcher(), (Long) appComponent.pollDelayMs.get(), (Integer) appComponent.retryCount.get());
            case 1:
                String baseUrl = (String) appComponent.baseUrl.get();
                return DalriDexModule.provideApiClient(DalriDexModule.provideIoDispatcher(), baseUrl);
            case 2:
                return DalriDexModule.provideBaseUrl();
            case 3:
                return DalriDexModule.provideNetworkDataSource((Retrofit) appComponent.retrofit.get());
            case 4:
                return RetrofitFactory.createRetrofit((String) appComponent.baseUrl.get());
            case 5:
                // Needs the context from the module passed to the component.
                return DalriDexModule.provideDatabase(appComponent.appModule.getContext());
            case 6:
                return RetrofitFactory.getPollDelayMs();
            case 7:
                return RetrofitFactory.getRetryCount();
            default:
                // An index outside 0 to 7 fails with AssertionError.
                throw new AssertionError(value);
        }
    }
}
