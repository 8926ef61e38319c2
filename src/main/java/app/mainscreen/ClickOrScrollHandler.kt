/*
 * Performs one of several main-screen reactions chosen by kind: toggling search mode, starting the
 * full-text install, showing a toast, or scrolling the list to the section whose label matches a
 * string. Only kinds 3 and up read p1. The scroll branch needs the activity's adapter and
 * recyclerView to be set, and the list must use a LinearLayoutManager.
 */
package app.mainscreen

import androidx.recyclerview.widget.LinearLayoutManager
import app.container.AppContainer
import app.premium.LanguageIds
import com.sylerel.medical.app.application.MyApplication

/**
 * Kinds 0 and 1 both toggle search mode and ignore p1. Kind 3 shows p1 (a message or an error) as a
 * toast; for kinds 4 and above, p1 must be a String.
 */
class ClickOrScrollHandler(
    private val activity: MainScreenActivity,
    private val kind: Int,
) : (Any?) -> Unit {

    override operator fun invoke(p1: Any?) {
        when (kind) {
            0, 1 -> {
                activity.viewModel.toggleSearchMode()
            }

            2 -> {
                // Kind 2 ignores p1 entirely.
                activity.viewModel.startFtsInstall()
            }

            3 -> {
                AppContainer.showToast(
                    MyApplication.container,
                    if (p1 is Throwable) LanguageIds.errorText(p1) else p1.toString()
                )
            }

            else -> {
                p1 as String
                // The string "#" means jump to the very top, with no section lookup.
                if (p1 != "#") {
                    val adapter = activity.adapter!!
                    val sectionIndexer = adapter.sectionIndexer
                    // Each section is a pair, and its first element is compared by its string
                    // form. The first match wins when labels repeat.
                    val section = sectionIndexer.sections.firstOrNull { it.first.toString() == p1 }
                    // An unmatched label falls back to position 0. For example, "Q" with no Q
                    // section scrolls to the top, still with the offset below.
                    val positionToScroll = section?.second ?: 0
                    val layoutManager1 =
                        activity.recyclerView!!.layoutManager as LinearLayoutManager
                    // The matched row is placed 5 pixels below the top edge, not flush against it.
                    layoutManager1.scrollToPositionWithOffset(
                        positionToScroll, 5
                    )
                } else {
                    val layoutManager1 =
                        activity.recyclerView!!.layoutManager as LinearLayoutManager
                    // Only recyclerView is touched on this path. The adapter may be null here.
                    layoutManager1.scrollToPosition(
                        0
                    )
                }
            }
        }
    }
}
