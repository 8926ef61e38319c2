/*
 * Each invoke posts a new, non-sticky EventRefreshWatchLater to subscribers registered on the
 * default EventBus.
 */
package app.dispatch

import org.greenrobot.eventbus.EventBus
import com.sylerel.medical.app.events.EventRefreshWatchLater

class RefreshWatchLaterAction {

    operator fun invoke() {
        EventBus.getDefault().post(EventRefreshWatchLater())
    }
}
