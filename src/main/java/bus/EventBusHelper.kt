/*
 * Every method goes to EventBus.getDefault(), so the whole process shares one bus.
 */
package bus

import org.greenrobot.eventbus.EventBus

/**
 * The default bus; register skips a subscriber that is already registered, since fragments
 * register in onResume and unregister only in onStop.
 */
object EventBusHelper {
    fun getDefault(): EventBus = EventBus.getDefault()

    fun getBus(): EventBus = getDefault()

    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    /**
     * There is no isRegistered check here, unlike register.
     */
    fun unregister(subscriber: Any) = EventBus.getDefault().unregister(subscriber)
}
