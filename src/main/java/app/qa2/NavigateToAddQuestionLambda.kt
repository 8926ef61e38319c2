/*
 * Navigates QAActivity's navController from the question list to the add-question screen, using an
 * action-only direction with no arguments. It runs as a suspending block that takes a
 * CoroutineScope.
 */
package app.qa2

import androidx.navigation.ActionOnlyNavDirections
import com.sylerel.medical.app.ui.features.qa_service.ui.QAActivity
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.CoroutineScope

class NavigateToAddQuestionLambda(private val activity: QAActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val directions = ActionOnlyNavDirections(R.id.action_qaListFragment_to_addQAFragment)
        activity.navController.navigate(directions)
    }
}
