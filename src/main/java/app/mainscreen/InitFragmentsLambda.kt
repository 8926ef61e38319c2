/*
 * Passes the activity's support fragment manager to FragmentUtils.initFragments.
 */
package app.mainscreen

import app.fragments.FragmentUtils

class InitFragmentsLambda(
    private val activity: MainScreenActivity
) {
    suspend fun run() {
        FragmentUtils.initFragments(activity.supportFragmentManager)
    }
}
