/*
 * A zero-argument function object that gives the detail fragment its view model factory or its
 * markdown renderer, picked by providerId.
 */
package app.qa2

import app.qa.QaWithCitationsRepository
import com.sylerel.medical.app.ui.features.qa_service.ui.QADetailFragment
import markdown.MarkdownRenderer

/**
 * Id 0 yields a view model factory and any other id yields the markdown renderer. The result is typed
 * Any, so callers must cast it.
 */
class QADetailSupplier(private val fragment: QADetailFragment, private val providerId: Int) : () -> Any {
    /**
     * Any id other than 0, negative ones included, gives the renderer; e.g. 1 and -1 both do.
     */
    override fun invoke() =
        when (providerId) {
            // Each call builds a new repository. requireContext throws if the fragment is not
            // attached.
            0 -> QuestionViewModelFactory(QaWithCitationsRepository.create())
            else -> MarkdownRenderer(fragment.requireContext())
        }
}
