/*
 * Packs many unrelated deferred actions into one Runnable type. Each instance stores a target
 * object and an integer kind, and run() casts the target to the type that kind expects before
 * performing the action. Kind and target must match, because a wrong pairing throws
 * ClassCastException only when the runnable runs. Several cases carry their own logic: a billing
 * reconnect with doubling back-off, a semaphore-guarded loader update, fan-out of a stored result
 * to callbacks, and posting further work to a view model's scheduler.
 */
package app.dispatch

import android.view.View
import android.widget.EditText

import androidx.constraintlayout.helper.widget.Carousel
import androidx.fragment.app.DefaultSpecialEffectsController
import androidx.fragment.app.Fragment
import androidx.room.InvalidationTracker
import androidx.work.e

import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.motion.MaterialBackOrchestrator
import com.sylerel.medical.app.ui.mainscreen.widgets.SideIndexView
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView

import app.billing2.PurchaseManager
import deferred.DeferredAction
import app.ui.binding.FormScreenBinding
import loader.ContentLoader
import loader.ResultCallback
import loader.ResultCallbacks
import stream.StreamCloser
import viewmodel.ViewModelHolder

import java.io.ByteArrayInputStream
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job

// Runs one of several small actions on `target`, chosen by `kind`.
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val t = target as SideIndexView
                t.popupWindow?.dismiss()
            }
            1 -> {
                // Wait the current delay, double it, then reconnect
                val pm = target as PurchaseManager
                try {
                    // This blocks whichever thread runs the runnable. Example: with retryDelayMs
                    // at 500, this run sleeps 500 ms and leaves 1000 for the next retry, which
                    // leaves 2000, and so on.
                    TimeUnit.MILLISECONDS.sleep(pm.retryDelayMs)
                } catch (e: InterruptedException) {
                    // An interrupt only cuts the wait short; the delay is still doubled and the
                    // reconnect still happens.
                    e.printStackTrace()
                }
                pm.retryDelayMs *= 2
                pm.connectBillingClient()
            }
            2 -> {
                val t = target as Carousel
                Carousel.a(t)
            }
            3 -> {
                val beans = target as ArrayList<Any>
                DefaultSpecialEffectsController.g(beans)
            }
            4 -> {
                val t = target as Fragment
                Fragment.b(t)
            }
            5 -> {
                val t = target as InvalidationTracker
                InvalidationTracker.a(t)
            }
            6 -> {
                val t = target as Job
                e(t)
            }
            7 -> {
                val t = target as View
                BottomAppBar.a(t)
            }
            8 -> {
                val t = target as CarouselLayoutManager
                CarouselLayoutManager.a(t)
            }
            9 -> {
                val t = target as EditText
                com.google.android.material.datepicker.c_2.b(t)
            }
            10 -> {
                val t = target as MaterialBackOrchestrator
                t.startListeningForBackCallbacksWithPriorityOverlay()
            }
            11 -> {
                val bais = target as ByteArrayInputStream
                StreamCloser.close(bais)
            }
            12 -> {
                val t = target as ContentLoader
                // The receiver is read once before waiting, and with no receiver the case does
                // nothing, not even touching the semaphore.
                val s = t.semaphore
                val receiver = t.receiver
                if (receiver != null) {
                    // The flag ties release to a successful acquire, so an interrupt while waiting
                    // does not give back a permit that was never taken.
                    var acquired = false
                    try {
                        s.acquire()
                        acquired = true
                        receiver.update(t.source.currentValue())
                    } catch (e: InterruptedException) {
                        // interrupted: this update is skipped
                    } finally {
                        if (acquired) s.release()
                    }
                }
            }
            13 -> {
                val t = target as ResultCallbacks
                // With no result object, run does nothing.
                val current = t.result
                if (current != null) {
                    val result = current.value
                    if (result != null) {
                        synchronized(t) {
                            // Callbacks are called on a copy of the list, so one that adds or
                            // removes callbacks inside onResult does not disturb the loop; the
                            // lock on t is held for the whole loop.
                            val cbs = ArrayList<ResultCallback>(t.callbacks)
                            for (cb in cbs) {
                                cb.onResult(result)
                            }
                        }
                    } else {
                        // A result object whose value is null counts as a failure, and its error
                        // is passed on instead.
                        t.notifyFailure(current.error)
                    }
                }
            }
            14 -> {
                val t = target as MaterialDrawerSliderView
                val container = t.J
                // Drawers are closed only when there is a container, and the list scrolls back to
                // the first item only when t.u is true.
                container?.closeDrawers()
                if (t.u) {
                    t.recyclerView.smoothScrollToPosition(0)
                }
            }
            15 -> {
                val t = target as ViewModelHolder
                val vm = t.viewModel
                // The work is not done here but posted to the view model's scheduler as a
                // DeferredAction of kind 13, so it runs when that scheduler reaches it.
                vm.scheduler.post(DeferredAction(vm, 13))
            }
            else -> {
                // Every kind not listed above, including negatives, lands here, so the target must
                // then be a FormScreenBinding.
                val t = target as FormScreenBinding
                // Scrolls vertically to the input field's top offset within its parent, keeping
                // the horizontal position at 0.
                t.scrollView.smoothScrollTo(0, t.inputField.getTop())
            }
        }
    }
}
