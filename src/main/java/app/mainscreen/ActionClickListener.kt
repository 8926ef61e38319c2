/*
 * Routes a click to one of several main-screen actions chosen by the integer given at
 * construction, calling into the owning activity or its view model. Actions 1, 4 and 5 all call
 * scanObjects. Any value outside 0 to 5, negatives included, opens the question screen.
 */
package app.mainscreen

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ui.features.qa_service.ui.QAActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ActionClickListener(
    private val owner: MainScreenActivity,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                owner.viewModel.updateStatus()
            }

            1 -> {
                owner.scanObjects()
            }

            2 -> {
                owner.viewModel.toggleSearchMode()
            }

            3 -> {
                // The view model's uiState flow is replaced through update, which resets only the
                // full-text filter to IDLE and keeps every other field.
                owner.viewModel.uiState.update {
                    it.copy(filterFulltext = FulltextState.IDLE)
                }
            }

            4 -> {
                // Unlike action 1, the scan runs inside the activity's lifecycle coroutine scope,
                // so it is cancelled along with that scope.
                owner.lifecycleScope.launch {
                    owner.scanObjects()
                }
            }

            5 -> {
                TrackerUtils.buttonSearchByPhotoClick()
                owner.scanObjects()
            }

            else -> {
                // The extra set on the intent below asks QAActivity to start in add-new-question
                // mode.
                TrackerUtils.qaService()
                val intent = Intent(owner.baseContext, QAActivity::class.java)
                intent.putExtra("extra_add_new_question", true)
                owner.startActivity(intent)
            }
        }
    }
}
