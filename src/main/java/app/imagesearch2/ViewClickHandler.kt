/*
 * Handles a view click according to type. Type 0 sends CameraEvent.TakePhoto and type 1 sends
 * GalleryEvent.OpenGallery to the fragment's view model. Any other type checks
 * PreferencesHelper.isScannerActive and then either passes an EventStartSearchByImageService to
 * a_2.d().i or opens a rewarded ad dialog. Because it implements Function1, an instance fits
 * wherever a (View) -> Unit listener is expected.
 */
package app.imagesearch2

import android.view.View
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.admob.AdMobMessageSupplier
import com.sylerel.medical.app.events.EventStartSearchByImageService
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.ads.rewarded.RewardedAdDialog
import app.imagesearch.ActionHandler
import d1.a_2
import kotlin.jvm.functions.Function1

class ViewClickHandler(private val fragment: ImageSearchFragment, val type: Int) :
    Function1<View, Unit> {
    override fun invoke(view: View) {
        // The clicked view is never read, so only type decides the action.
        when (type) {
            0 -> fragment.viewModel.onEvent(CameraEvent.TakePhoto)
            1 -> fragment.viewModel.onEvent(GalleryEvent.OpenGallery)
            else ->
                when (PreferencesHelper.isScannerActive(fragment.requireContext())) {
                    true -> a_2.d().i(EventStartSearchByImageService())
                    false -> {
                        // The dialog uses the SearchByImageService place and the
                        // scanner_active_rewarded_ads strings for its title and message, and each
                        // callback gets its own new object.
                        RewardedAdDialog.showRewardedDialog(
                            activity = fragment.requireActivity(),
                            place = AdsManager.Companion.Place.SearchByImageService,
                            messageForUser = R.string.scanner_active_rewarded_ads_message,
                            titleMessage = R.string.scanner_active_rewarded_ads_title,
                            onSeeButtonMsg = AdMobMessageSupplier(9),
                            onRewardedAction = RewardedAction(0),
                            onDismissAction = ActionHandler(2),
                            onFailedToShowAction = ActionHandler(3),
                            onShowAction = ActionHandler(4),
                        )
                    }
                }
        }
    }
}
