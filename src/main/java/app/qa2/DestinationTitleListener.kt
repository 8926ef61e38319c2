/*
 * Keeps the action bar title and the floating button in step with navigation. On each destination
 * change it copies the destination label into the host activity's action bar. It then shows or
 * hides that activity's fab, depending on which list or detail screen was reached.
 */
package app.qa2

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.sylerel.medical.app.ui.features.qa_service.ui.QAActivity
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

// kind 0 serves QAActivity, any other value serves ImageRecognitionActivity
class DestinationTitleListener(
    private val activity: AppCompatActivity,
    private val kind: Int,
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, bundle: Bundle?) {
        // The cast in each branch throws ClassCastException if the activity does not match kind.
        when (kind) {
            0 -> {
                (activity as QAActivity).also {
                    // A null label clears the title. If there is no support action bar, the title
                    // is left as it was.
                    it.supportActionBar?.title = destination.label

                    // Destinations not listed here leave the fab in its current state.
                    when (destination.id) {
                        R.id.qaListFragment -> {
                            // binding!! throws if the activity's binding is still null, for
                            // example before it is inflated or after it is released.
                            it.binding!!.fab.show()
                        }
                        R.id.qaDetailFragment,
                        R.id.addQAFragment -> {
                            it.binding!!.fab.hide()
                        }
                    }
                }
            }
            else -> {
                (activity as ImageRecognitionActivity).also {
                    it.supportActionBar?.title = destination.label

                    // For example, moving from irListFragment to irDetailFragment hides the fab,
                    // and navigating back shows it again.
                    when (destination.id) {
                        R.id.irListFragment -> {
                            it.binding!!.fab.show()
                        }
                        R.id.irDetailFragment -> {
                            it.binding!!.fab.hide()
                        }
                    }
                }
            }
        }
    }
}
