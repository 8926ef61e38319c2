/*
 * Navigation from the recognition history to the image screen, passing the recognition id as a
 * Long argument.
 */
package app.recognition.list

import android.os.Bundle
import androidx.navigation.NavDirections
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

/** Navigation from the history to one recognition; id -1 starts a new one. */
data class ImageNavigationAction(val recognitionId: Long) : NavDirections {
    override fun getActionId(): Int = R.id.action_list_to_irMediaEditMainFragment

    override fun getArguments(): Bundle = Bundle().apply { putLong("recognitionId", recognitionId) }
}

object ListFragmentDirections {
    /**
     * Wraps the id unchanged; e.g. -1 gives a bundle whose recognitionId is -1.
     */
    fun actionListFragmentToImageFragment(id: Long): NavDirections = ImageNavigationAction(id)
}
