/*
 * Supplies the ViewModel factory for QAFragmentAddQuestion. If the lazily resolved store owner
 * offers its own default factory, that factory is used; otherwise the fragment's default factory
 * is used.
 */
package app.qa2

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import kotlin.Lazy

class DefaultViewModelFactoryLambda(
    private val fragment: QAFragmentAddQuestion,
    private val viewModelLazy: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        // Reading value forces the lazy owner to be created. Only a failed cast reaches the
        // fallback after the elvis.
        return viewModelLazy.value.run {
            (this as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        } ?: fragment.defaultViewModelProviderFactory
    }
}
