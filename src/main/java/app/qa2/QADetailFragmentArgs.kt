/*
 * Navigation arguments for the question detail screen: one required integer questionId, read from
 * a Bundle.
 */
package app.qa2

import android.os.Bundle
import androidx.navigation.NavArgs

data class QADetailFragmentArgs(
    val questionId: Int,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QADetailFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = QADetailFragmentArgs::class.java.classLoader
            val __questionId : Int
            // The key is checked first because getInt returns 0 for an absent key, which could not
            // be told apart from a real id of 0.
            if (bundle.containsKey("questionId")) {
                __questionId = bundle.getInt("questionId")
            } else {
                throw IllegalArgumentException("Required argument \"questionId\" is missing and does not have an android:defaultValue")
            }
            return QADetailFragmentArgs(__questionId)
        }
    }
}
