package app.recognition.list

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.list_recognitions.ListFragment

class DefaultFactoryProvider(private val fragment: ListFragment, private val lazyOwner: Lazy<ViewModelStoreOwner>) :
    Function0<ViewModelProvider.Factory> {
    /**
     * Uses the owner's default factory when it has one, otherwise the fragment's. Reading
     * lazyOwner here may trigger its initialization.
     */
    override fun invoke(): ViewModelProvider.Factory {
        val owner = lazyOwner.value
        val factory = owner as? HasDefaultViewModelProviderFactory
        return factory?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
