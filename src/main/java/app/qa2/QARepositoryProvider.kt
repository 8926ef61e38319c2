package app.qa2

import app.auth.TokenManager
import app.image.ImageLoader
import app.qa.QaDatabaseHolder
import app.qa.QaWithCitationsRepository
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.qa_service.ui.QADetailFragment
import kotlinx.coroutines.Dispatchers

/**
 * Id 0 yields a view model factory and any other id yields an image loader. The result is typed
 * Any, so callers must cast it.
 */
class QARepositoryProvider(private val fragment: QADetailFragment, private val providerId: Int) : () -> Any {
    override fun invoke() =
        when (providerId) {
            // Each call builds a new repository. requireContext throws if the fragment is not
            // attached.
            0 -> QuestionViewModelFactory(QaWithCitationsRepository(
                TokenManager(Dispatchers.IO, MyApplication.instance.getSettings().CONFIG.baseUrl()),
                QaDatabaseHolder.getDatabase(fragment.requireContext()).questionDao(),
                Dispatchers.IO))
            else -> ImageLoader.get(fragment.requireContext()).loader()
        }
}
