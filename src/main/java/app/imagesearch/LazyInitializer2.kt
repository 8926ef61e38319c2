package app.imagesearch

import android.net.Uri
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.utils.PreferenceUtils
import app.database.fts.RefContentDbHelper
import app.detail.DetailActivity2
import app.detail.DetailFragment2
import app.detail.DetailViewModel
import app.detail.LinkInfoBottomSheet
import app.detail.runActivityTask
import app.detail.runSheetTask
import app.extensions.lifecycleScopeOf
import app.layouts.runLayoutTask
import app.auth.HttpClientProvider
import app.auth.TokenManager
import app.qa.QAUiState
import app.qa.QaDatabaseHolder
import app.qa.QaInterceptor
import app.qa.QaWithCitationsRepository
import app.qalist.QaViewModelFactory
import app.searchimage.ImageSearchRepository
import com.google.gson.Gson
import com.sylerel.medical.app.ads.proxy.ProxyReceiver
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.providers.RefContentProvider
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.features.common.network.AuthApiService
import com.sylerel.medical.app.ui.features.qa_service.network.ApiQAService
import com.sylerel.medical.app.ui.features.qa_service.ui.QAListFragment
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import com.sylerel.medical.app.ui.features.search_by_images.network.ApiImageClassifyService
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import `j$`.util.Objects
import kotlin.time.AbstractLongTimeSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

// Deferred actions and values, selected by actionId.
class LazyInitializer2(
    val arg: Any?,
    val actionId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {

        val arg = this.arg

        return when (actionId) {

            0 -> {
                val f = arg as DetailFragment
                f.binding!!.skipButton.isEnabled = true
                f.binding!!.backButton.isEnabled = true
                Unit
            }

            1 -> {
                val client = HttpClientProvider.createClient()
                val builder = u4.V()
                arg as ImageSearchRepository
                val baseUrl = MyApplication.instance.getSettings().imageSearchUrl.asString()

                builder.b(baseUrl)
                Objects.requireNonNull(client, "client == null")
                builder.b = client
                builder.a(v4.a_2(Gson()))
                builder.c().b(ApiImageClassifyService::class.java)
            }

            2 -> {
                val activity = arg as GalleryActivity
                activity.finishAndRemoveTask()
            }

            3 -> {
                val activity = arg as ItemsListActivity
                activity.finishAndRemoveTask()
            }

            4 -> {
                val rootView = arg as ConstraintLayout
                lifecycleScopeOf(rootView)
                    .launchWhenResumed {
                        runLayoutTask()
                    }
                Unit
            }

            5 -> {
                val throwable = arg as Throwable?
                val msg = throwable?.message ?: "unknown error"
                "exception crashlyticsRecordException $msg}"
            }

            6 -> {
                val receiver = arg as ProxyReceiver
                ProxyReceiver.creationErrorMessage(receiver)
            }

            7 -> {
                arg as RefContentDbHelper
                "openFTS - name:${
                    RefContentDbHelper.ftsDbFileName()
                },  m_fts?.close() failed"
            }

            8 -> {
                val uri = arg as Uri?
                RefContentProvider.uriMatcher
                "query uri$uri"
            }

            9 -> {
                val continuation = arg as WorkContinuationImpl
                WorkContinuationImpl.a(continuation)
            }

            10 -> {
                val pref = arg as PreferenceUtils
                pref.getLastCancelAllTimeMillis()
            }

            11 -> {
                val timeSource = arg as AbstractLongTimeSource
                AbstractLongTimeSource.a(timeSource)
            }

            12 -> {
                (arg as DetailActivity2).lifecycleScope.launch {
                    runActivityTask()
                }
                Unit
            }

            13 -> {
                val activity = arg as DetailActivity
                activity.finishAndRemoveTask()
            }

            14 -> {
                val fragment = arg as DetailFragment2
                ViewModelProvider(fragment.requireActivity())
                    .get(DetailViewModel::class.java)
            }

            15 -> {
                (arg as LinkInfoBottomSheet).lifecycleScope.launch {
                    runSheetTask()
                }
                Unit
            }

            16 -> {
                val client = HttpClientProvider.createClient()
                val builder = u4.V()

                builder.b((arg as TokenManager).baseUrl)
                Objects.requireNonNull(client, "client == null")
                builder.b = client
                builder.a(v4.a_2(Gson()))
                builder.c().b(AuthApiService::class.java)
            }

            17 -> {
                val client = OkHttpClient.Builder()

                    .addInterceptor(QaInterceptor())

                    .build()

                val builder = u4.V()

                arg as QaWithCitationsRepository

                builder.b(MyApplication.instance.getSettings().qaServiceUrl.asString())

                Objects.requireNonNull(client, "client == null")

                builder.b = client

                builder.a(v4.a_2(Gson()))

                builder.c().b(ApiQAService::class.java)
            }

            18 -> {
                val state = arg as QAUiState?
                "renderFeedback state: $state}"
            }

            19 -> {

                val fragment = arg as QAListFragment

                val container = MyApplication.getContainer()

                val tokenManager = TokenManager(
                    Dispatchers.IO,
                    container.settings().qaServiceUrl.asString()
                )

                val dao = QaDatabaseHolder
                    .getInstance(
                        fragment.requireContext()
                    )
                    .qaDao()

                val qaRepository = QaWithCitationsRepository(
                    tokenManager,
                    dao,
                    Dispatchers.IO
                )

                QaViewModelFactory(qaRepository)
            }

            else -> {
                val e = arg as IllegalArgumentException
                ImageRecognitionActivity.DEFAULT_FLAGS
                "Navigation failed: ${e.message}"
            }
        }
    }
}
