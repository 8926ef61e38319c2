/*
 * Navigation action for the list-to-detail route; the Bundle carries questionId as an Int.
 */
package app.qa2

import android.os.Bundle
import androidx.navigation.NavDirections
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

/** List to detail navigation with the question id argument. */
data class OpenQaDetailAction(val questionId: Int) : NavDirections {
    override fun getActionId(): Int = R.id.action_qaListFragment_to_qaDetailFragment

    /**
     * A fresh Bundle is built on every call and holds only this one key.
     */
    override fun getArguments(): Bundle = Bundle().apply { putInt("questionId", questionId) }
}
