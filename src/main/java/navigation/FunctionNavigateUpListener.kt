/*
 * Navigate-up listener that returns whatever the wrapped Boolean function returns on each call.
 */
package navigation

import androidx.navigation.ui.AppBarConfiguration

class FunctionNavigateUpListener(private val function: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener {
    override fun onNavigateUp(): Boolean {
        return function()
    }
}
