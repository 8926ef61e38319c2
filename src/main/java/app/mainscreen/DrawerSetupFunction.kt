package app.mainscreen

import android.os.Bundle
import androidx.lifecycle.LifecycleCoroutineScope
import app.email.EmailSender
import app.dalridex.DalriDexDao
import app.dalridex.DalriDexEntity
import app.util.DelayedInvoke
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

/**
 * Kind fixes what first, second, third and p1 must be. Kinds 2 and 3 return the called function's
 * result, and the others return Unit.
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
                p1.itemAdapter.a(first as ArrayList<*>)
                p1.setOnDrawerItemClickListener(DrawerItemClickHandler(second as BaseActivity, 0))
                p1.setHasStableIds(true)
                p1.setClickable(true)
                p1.h(second.selectedMenuItemId, false)
                p1.setSavedInstance(third as Bundle?)
            }

            1 -> {
                // Cancels the previous job, so rapid calls restart the delay and only the last one
                // reaches the handler.
                first as Ref.ObjectRef<Job?>
                first.element?.cancel()
                val handler = third as ClickOrScrollHandler
                // The new job is stored back into the shared ref for the next call to cancel.
                first.element = (second as LifecycleCoroutineScope).launch {
                    DelayedInvoke(
                        handler, p1
                    )
                }
            }

            2 -> {
                return kotlinx.coroutines.tasks.a(
                    first as CancellationTokenSource,
                    second as Deferred<Any?>,
                    third as TaskCompletionSource<Any?>,
                    p1 as Throwable?
                )
            }

            else -> {
                // p1 is the continuation, so this forwards a suspend call and returns whatever it
                // returns.
                return EmailSender.saveRecognitions(
                    first as DalriDexDao,
                    second as DalriDexEntity?,
                    third as List<DalriDexEntity>,
                    p1 as Continuation<Any?>
                )
            }
        }
        return Unit
    }
}
