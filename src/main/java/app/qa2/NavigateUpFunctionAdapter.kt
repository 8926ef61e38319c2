/*
 * Adapts AlwaysFalseLambda to AppBarConfiguration's navigate-up listener, so onNavigateUp always
 * returns false.
 */
package app.qa2

import androidx.navigation.ui.AppBarConfiguration

class NavigateUpFunctionAdapter(private val function: AlwaysFalseLambda) : AppBarConfiguration.OnNavigateUpListener {

    override fun onNavigateUp(): Boolean {
        return function()
    }
}
