/*
 * Supplies CreationExtras lazily, because the owner is resolved only when invoked. It returns the
 * owner's default extras if the owner has a default factory, and CreationExtras.Empty otherwise.
 */
package app.qa2

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasLambda(
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    override operator fun invoke(): CreationExtras {

        val owner = ownerLazy.value

        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
