/*
 * Provides extension helpers to convert dp to pixels, resolve theme color attributes to an int or
 * a hex string, and apply the theme's selectable background. ViewUtils forwards two of them as
 * plain functions.
 */
package app.ui.view

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sylerel.medical.app.data.models.StaticData

/**
 * For reduce wasted cpu power, cache metrics calculator on the first open
 */

private val displayMetrics by lazy {
    // Uses the system Resources, so this is the device density, not any per-context override.
    Resources.getSystem().displayMetrics
}

private val dimensionCache = mutableMapOf<Int, Int>()

/**
 * Checks dimensionCache first and otherwise computes the value. The float result is truncated, so
 * 1 dp at density 1.5 gives 1 px.
 */
fun Int.dpToPx(): Int {
    return dimensionCache[this]
        ?: TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(),
            displayMetrics
        ).toInt()
}

fun Context.resolveColor(attr: Int): Int {
    val typedValue = TypedValue()

    theme.resolveAttribute(attr, typedValue, true)

    // A nonzero resourceId means the attribute points to a color resource; otherwise the color
    // value is held directly in data.
    return if (typedValue.resourceId != 0) {
        ContextCompat.getColor(this, typedValue.resourceId)
    } else {
        typedValue.data
    }
}

fun Context.resolveColorHex(attr: Int): String {
    // The mask drops alpha; six digits keep leading zeros, so pure blue 0x0000FF becomes "#0000ff".
    return String.format("#%06x", resolveColor(attr) and 0x00ffffff)
}

fun Int.dpToPxDensity(): Int {
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

fun TextView.setSelectableBackground(context: Context) {
    // On low-end devices the view keeps its existing background.
    if (!StaticData.isLowEndDevice) {
        val typedArray = context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        val backgroundRes = typedArray.getResourceId(0, 0)
        typedArray.recycle()

        setBackgroundResource(backgroundRes)
    }
}

object ViewUtils {
    fun dpToPx(value: Int): Int = value.dpToPx()

    fun resolveColorHex(attr: Int, context: Context): String = context.resolveColorHex(attr)
}
