/*
 * Turns a term tap into an event on the default EventBus.
 */
package app.imagesearch2

import android.view.View
import com.sylerel.medical.app.data.models.Title
import com.sylerel.medical.app.events.EventLaunchAds
import org.greenrobot.eventbus.EventBus

/**
 * Tap on a found or cited term: posts EventLaunchAds with the term's row id (the detail screen's
 * item_id), whose subscriber shows an interstitial and then opens the term.
 */
class ItemClickListener(private val title: Title, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // postSticky keeps this as the latest EventLaunchAds on the bus, so a subscriber that
        // registers later still receives it.
        EventBus.getDefault().postSticky(EventLaunchAds(title.id))
    }
}
