package app.mainscreen

import app.dispatch.RowClick
import app.util.DebouncedLauncher
import com.sylerel.medical.app.data.models.CategoryInfo

/**
 * Kind 0 expects an RowClick, and any other kind a CategoryInfo. Both go to the same debounced
 * callback.
 */
class CategorySelectFunction(
    private val callback: DebouncedLauncher,
    private val kind: Int,
) : (Any) -> Unit {

    override fun invoke(p1: Any) {
        when (kind) {
            0 -> {
                callback.invoke(
                    p1 as RowClick
                )
            }

            else -> {
                p1 as CategoryInfo
                callback.invoke(p1)
            }
        }
    }
}
