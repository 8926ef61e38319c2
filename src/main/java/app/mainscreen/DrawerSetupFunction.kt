/*
 * Either fills a Material drawer slider or restarts a pending delayed handler call, depending on
 * kind. The untyped constructor arguments are cast on every call, so a wrong type surfaces only
 * when invoke runs. Invoke always returns Unit.
 */
package app.mainscreen

import android.os.Bundle
import androidx.lifecycle.LifecycleCoroutineScope
import app.util.DelayedInvoke
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Kind fixes what first, second, third and p1 must be: 0 fills the drawer, 1 debounces the side
 * index.
 */
class DrawerSetupFunction(
    private val first: Any,
    private val kind: Int,
    private val second: Any,
    private val third: Any?,
) : (Any?) -> Any? {

    override operator fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                p1 as MaterialDrawerSliderView
                p1.itemAdapter.add(first as ArrayList<*>)
                p1.setOnDrawerItemClickListener(DrawerItemClickHandler(second as MainScreenActivity, 0))
                p1.setHasStableIds(true)
                p1.setClickable(true)
                // The activity's selectedMenuItemId is selected with fireOnClick false, so
                // restoring the selection does not trigger the click handler set above.
                p1.setSelection(second.selectedMenuItemId, false)
                // The saved Bundle may be null, for example on a first launch.
                p1.setSavedInstance(third as Bundle?)
            }

            else -> {
                first as Ref.ObjectRef<Job?>
                // The ObjectRef is shared across calls. Cancelling its previous job before
                // launching the next one means only the latest p1 stays pending.
                first.element?.cancel()
                val handler = third as ClickOrScrollHandler
                first.element = (second as LifecycleCoroutineScope).launch {
                    DelayedInvoke.delayedInvoke(
                        handler, p1
                    )
                }
            }
        }
        return Unit
    }
}
