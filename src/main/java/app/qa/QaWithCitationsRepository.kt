package app.qa

import com.sylerel.medical.app.ads.adsnetworks.admob.AdMobMessageSupplier
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.qa_service.network.ApiQAService
import app.auth.TokenManager
import app.imagesearch.LazyInitializer2

import kotlinx.coroutines.CoroutineDispatcher

class QaWithCitationsRepository(
    val authRepo: TokenManager,
    val qaWithCitationsDao: QuestionDao,
    val ioDispatcher: CoroutineDispatcher
) {
    private val api by lazy(AdMobMessageSupplier(21))

    private val apiServiceLazy: Lazy<ApiQAService> = lazy(LazyInitializer2(this, 17))

    /**
     * Built on the first call, and the same instance is returned after that.
     */
    fun getApiService(): ApiQAService = apiServiceLazy.value

    /**
     * Read on every access, so a changed preference applies without recreating the repository.
     */
    private val cacheDuration: Long get() = MyApplication.instance.getSettings().cacheDurationPref.longValue()
}
