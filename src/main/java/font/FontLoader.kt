/*
 * Loads typefaces by file name from the fonts asset folder and caches them for the whole process.
 * Each lookup and load runs while holding the cache's lock. A failed load returns null and is not
 * cached, so later calls try again.
 */
package font

import android.graphics.Typeface
import androidx.collection.SimpleArrayMap
import com.devanna.utils.FinestWebViewActivity

object FontLoader {
    val typefaceCache: SimpleArrayMap<String, Typeface> = SimpleArrayMap()

    fun loadTypeface(c: FinestWebViewActivity, name: String): Typeface? {
        synchronized(typefaceCache) {
            if (!typefaceCache.containsKey(name)) {
                try {
                    val typeface: Typeface = Typeface.createFromAsset(c.getAssets(), String.format("fonts/%s", name))
                    typefaceCache.put(name, typeface)
                } catch (e: RuntimeException) {
                    return null
                }
            }
            return typefaceCache[name]
        }
    }
}
