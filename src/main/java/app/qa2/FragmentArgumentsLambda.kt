/*
 * A no-argument function bound to a fragment that returns either the fragment's argument Bundle or
 * the fragment itself, depending on the index fixed at construction.
 */
package app.qa2

import com.sylerel.medical.app.ui.features.qa_service.ui.QADetailFragment

class FragmentArgumentsLambda (
    private val fragment: QADetailFragment,
    private val index: Int
) : () -> Any {
    // Index 0 yields the fragment's arguments, any other index the fragment itself
    override fun invoke(): Any {
        when (index) {
            0 -> {
                val arguments = fragment.getArguments()
                if (arguments != null) {
                    return arguments
                }
                // Missing arguments throw instead of returning null, so index 0 never yields null.
                throw IllegalStateException("Fragment $fragment has null arguments")
            }
            else -> return fragment
        }
    }
}
