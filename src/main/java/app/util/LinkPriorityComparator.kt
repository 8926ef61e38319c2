/*
 * Sorts by descending priority level.
 */
package app.util

import com.sylerel.medical.app.data.models.Link

/**
 * Orders sponsored links by priority, highest first.
 */
class LinkPriorityComparator : Comparator<Link> {
    /**
     * With a.level 1 and b.level 3 the result is 2, so b sorts first.
     */
    override fun compare(a: Link, b: Link): Int = b.priority.level() - a.priority.level()
}
