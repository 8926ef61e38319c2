/*
 * Records a rewarded-ads dialog event, tries to show the rewarded ad for the question-answer
 * placement, and posts an ErrorMessageQA on the default EventBus when no ad was started.
 */
package app.qa2

import app.dispatch.CallbackDispatcher
import org.greenrobot.eventbus.EventBus
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.features.qa_service.ui.ErrorMessageQA
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.lang.ref.WeakReference

class ShowRewardedAds(
    private val fragment: QAFragmentAddQuestion
) {
    suspend fun run() {
        val place = AdsManager.Companion.Place.QuestionAnswer
        TrackerUtils.rewarded_ads_dialog_show_ads(place.id)
        var startedAds = false
        val adsInstance = AdsManager.adsManagerInstance
        val rewarded = adsInstance.getRewardedAds()
        // With no rewarded ad available, startedAds stays false and the error below is posted.
        if (rewarded != null) {
            val ref = WeakReference(fragment.requireActivity())
            val listener = CallbackDispatcher(place.id, 10)
            // The value returned by show decides whether the error path runs; the trailing lambda
            // is empty.
            startedAds = rewarded.show(ref, listener) {}
        }
        if (!startedAds) {
            val bus = EventBus.getDefault()
            val errorMessage =
                ErrorMessageQA(fragment.getString(R.string.question_answer_rewarded_ads_not_loaded))
            bus.post(errorMessage)
        }
    }
}
