/*
 * Holds the loaded link list in memory and picks one eligible link at random, leaning toward links
 * that sort first. Dismissed ids are stored in StaticData and saved with the application scope.
 */
package app.util

import android.content.Context
import app.container.AppContainer
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.data.models.StaticData
import java.util.Random
import kotlin.math.min

object LinkPicker {
    var links: List<Link> = ArrayList()
        set(links) {
            field = links
        }

    /**
     * dismissId and dismissLink both add the id and persist at once; adding an id twice goes to
     * whatever collection StaticData returns.
     */
    fun dismissId(id: Int, context: Context) {
        StaticData.dismissedLinkIds().add(id)
        StaticData.save(context, AppContainer.getInstance().scope)
    }

    fun dismissLink(context: Context, link: Link) {
        StaticData.dismissedLinkIds().add(link.id)
        StaticData.save(context, AppContainer.getInstance().scope)
    }

    fun pickLink(priority: Link.PRIORITY, excludedLink: Link?): Link? {
        // Filtering a copy keeps the pick from being affected if the links field is replaced
        // meanwhile.
        val snapshot = ArrayList(links)
        // A link is eligible when it is not dismissed, is in the current language, has a priority
        // level at least the requested one, is not from the one listed application id, and is not
        // excludedLink.
        val result = snapshot.filter { link ->
            link.id !in StaticData.dismissedLinkIds() &&
            StaticData.lang == link.language &&
            link.priority.level() >= priority.level() &&
            link.applicationId != "com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary" &&
            (excludedLink == null || excludedLink.id != link.id)
        }.toMutableList()

        // The shuffle runs before the stable sort, so links the comparator treats as equal come
        // out in random order.
        result.shuffle()

        // Random pick among the first ten after sorting
        return if (result.isNotEmpty()) {
            if (result.size > 1) {
                result.sortWith(LinkPriorityComparator())
            }
            // With 25 eligible links the index is drawn from 0..9; with 3 it is drawn from 0..2.
            result[Random().nextInt(min(result.size, 10))]
        } else {
            null
        }
    }
}
