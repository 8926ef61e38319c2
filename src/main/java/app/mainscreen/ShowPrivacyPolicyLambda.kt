/*
 * Opens the consent manager's privacy policy dialog for the activity, passing a DeferredCall built
 * from the activity and 3, and a ConsentCallback built from 1 and the caller's onComplete.
 */
package app.mainscreen

import app.imagesearch.DeferredCall
import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

class ShowPrivacyPolicyLambda(
    private val activity: ItemsListActivity,
    private val onComplete: () -> Unit
) {
    suspend operator fun invoke() {
        ConsentManager.getInstance(activity).showPrivacyPolicyDialog(
            activity,
            DeferredCall(activity, 3),
            ConsentCallback(1, onComplete)
        )
    }
}
