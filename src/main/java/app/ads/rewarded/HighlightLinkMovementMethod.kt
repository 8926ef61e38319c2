/*
 * Maps each touch to a character offset and only takes spans when the touch falls inside the
 * painted width of the touched line. ACTION_DOWN records the pressed span, highlights it and, if a
 * long-press listener is set, posts a delayed action. ACTION_UP clicks only when no long press
 * fired and the finger is still over the same span, and both UP and CANCEL reset the shared state
 * and remove any pending action. The fields hold state between events, so one instance tracks one
 * gesture at a time.
 */
package app.ads.rewarded

import android.graphics.RectF
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView
import app.deferred.DeferredAction
import app.rpc.ServiceRegistry
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

/**
 * A LinkMovementMethod subclass which can:
 * - Highlight pressed ClickableSpans using BackgroundColorSpan
 * - Support long press on ClickableSpans if [longPressListener] is set
 * - Handle ClickableSpan movement only on touched line
 */
class HighlightLinkMovementMethod : LinkMovementMethod() {
    /**
     * When set, a tap calls this instead of the span's own onClick.
     */
    var listener: SpanClickListener? = null

    /**
     * Kept so the posted long-press action can be removed when the finger moves off the span,
     * lifts or is cancelled.
     */
    var longPressRunnable: DeferredAction? = null

    /**
     * Set only on ACTION_DOWN. A tap clicks only if ACTION_UP lands on this same span object.
     */
    var pressedSpan: ClickableSpan? = null
    var longPressListener: LongPressListener? = null
    /**
     * When true, ACTION_UP skips the click and ACTION_MOVE stops updating the highlight. This
     * class only ever resets it to false.
     */
    var longPressTriggered = false
    /**
     * Makes sure at most one background span is added, and that clearHighlight only removes one
     * when it exists.
     */
    var highlighted = false

    /**
     * Callers in this class always pass a non-null span. The span's start and end set both the
     * background colour range and the text selection.
     */
    fun highlightSpan(textView: TextView, span: ClickableSpan?, text: Spannable) {
        if (highlighted) return
        highlighted = true

        val start = text.getSpanStart(span)
        val end = text.getSpanEnd(span)

        val backgroundSpan = BackgroundColorSpan(textView.highlightColor)
        text.setSpan(backgroundSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // The view tag keeps this exact span object so clearHighlight can remove it later.
        textView.setTag(R.id.bettermovementmethod_highlight_background_span, backgroundSpan)

        Selection.setSelection(text, start, end)
    }

    fun clearHighlight(textView: TextView) {
        if (!highlighted) return
        highlighted = false
        // The view's text must be Spannable for this cast to work.
        val text = textView.text as Spannable
        text.removeSpan(textView.getTag(R.id.bettermovementmethod_highlight_background_span) as BackgroundColorSpan)
        Selection.removeSelection(text)
    }

    /**
     * Reused on every event so the hit test doesn't allocate a new rectangle each time.
     */
    val lineBounds = RectF()
    var lastViewHash = UNSET

    override fun onTouchEvent(textView: TextView, text: Spannable, event: MotionEvent): Boolean {
        if (lastViewHash != textView.hashCode()) {
            lastViewHash = textView.hashCode()
            // Runs once for each newly seen view. It clears autoLinkMask so later setText calls
            // don't add automatic link spans on top of the existing ones.
            textView.autoLinkMask = 0
        }

        var x = event.x.toInt()
        var y = event.y.toInt()

        // Converts view coordinates to layout coordinates, e.g. touch x 50, left padding 16 and
        // scrollX 0 give x 34.
        x -= textView.totalPaddingLeft
        y -= textView.totalPaddingTop

        x += textView.scrollX
        y += textView.scrollY

        val layout = textView.layout
        val line = layout.getLineForVertical(y)
        val off = layout.getOffsetForHorizontal(line, x.toFloat())

        lineBounds.left = layout.getLineLeft(line)
        lineBounds.top = layout.getLineTop(line).toFloat()
        // The right edge is the end of the painted text, not the view edge. With a line left of 0
        // and width 120, a touch at x 200 falls outside, so touchedSpan is null.
        lineBounds.right = lineBounds.left + layout.getLineWidth(line)
        lineBounds.bottom = layout.getLineBottom(line).toFloat()

        /* Determine whether the touched area is within the link's line bound */
        /* otherwise it will return the link from the end of that line if one touches the empty space */
        var touchedSpan = if (lineBounds.contains(x.toFloat(), y.toFloat())) {
            // A zero-length range returns the clickable spans that cover the offset, and the first
            // one is used.
            text.getSpans(off, off, ClickableSpan::class.java).firstOrNull { it != null }
        } else {
            null
        }

        // Trigger long press on top of normal spans
        if (event.action == MotionEvent.ACTION_DOWN) {
            pressedSpan = touchedSpan
        }
        // Worked out after the ACTION_DOWN update, so on DOWN it reflects the current touch. On
        // later events it reflects the span pressed at DOWN.
        val hasPressSpan = pressedSpan != null

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchedSpan?.let { span ->
                    highlightSpan(textView, span, text)
                }
                if (hasPressSpan) {
                    if (longPressListener != null) {
                        // The task fires after the system long-press timeout and receives this
                        // method, the view and the span.
                        longPressRunnable = DeferredAction().apply {
                            task = ServiceRegistry(
                                this@HighlightLinkMovementMethod,
                                textView,
                                touchedSpan
                            )
                        }.also { action ->
                            textView.postDelayed(
                                action,
                                ViewConfiguration.getLongPressTimeout().toLong()
                            )
                        }
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                longPressTriggered = false
                pressedSpan = null
                clearHighlight(textView)
                longPressRunnable?.let {
                    textView.removeCallbacks(it)
                    longPressRunnable = null
                }
                return false
            }
            MotionEvent.ACTION_UP -> {

                // The identity check means that lifting over a different span after sliding onto
                // it doesn't click either span.
                if (!longPressTriggered && hasPressSpan && touchedSpan === pressedSpan) {
                    //line contains x, y && span not null. Invoke link URL here

                    val spannable = textView.text as Spanned
                    val span = touchedSpan

                    val url: String = if (span is URLSpan) span.url else spannable.subSequence(
                        spannable.getSpanStart(span),
                        spannable.getSpanEnd(span)
                    ).toString()

                    // The listener takes over completely, so the span's own onClick is not called.
                    if (listener != null) {
                        listener!!.onSpanClick()
                    } else {
                        touchedSpan!!.onClick(textView)
                    }
                }
                longPressTriggered = false
                pressedSpan = null
                clearHighlight(textView)
                longPressRunnable?.let {
                    textView.removeCallbacks(it)
                    longPressRunnable = null
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Moving off the pressed span cancels the pending long press but keeps
                // pressedSpan, so lifting back over it still counts as a click.
                if (touchedSpan !== pressedSpan) {
                    longPressRunnable?.let {
                        textView.removeCallbacks(it)
                        longPressRunnable = null
                    }
                }
                // While no long press has fired, the highlight follows the finger from span to
                // span, or clears over plain text.
                if (!longPressTriggered) {
                    if (touchedSpan != null) {
                        highlightSpan(textView, touchedSpan, text)
                    } else {
                        clearHighlight(textView)
                    }
                }
            }

            else -> return false
        }

        // Returning true consumes the event only when the gesture started on a span. Otherwise the
        // TextView handles the event as usual.
        return hasPressSpan
    }

    companion object {
        private const val UNSET = 0
    }
}
