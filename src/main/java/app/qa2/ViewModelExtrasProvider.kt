/*
 * Supplies creation extras for a view model lookup, resolving the owner lazily on each call and
 * falling back to empty extras when the owner offers no default factory.
 */
package app.qa2

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProvider(private val viewModelLazy: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val vmOwner = viewModelLazy.value
        return if (vmOwner is HasDefaultViewModelProviderFactory) {
            vmOwner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
