/*
 * Draws a vertical index strip split into equal-height rows, one per entry of the index list, and
 * maps a touch's y position to a row. Entering a new row calls the click listener and shows a
 * centred popup with that entry, reusing one PopupWindow while the finger stays down. On release
 * the highlight clears, and a task posted 800 ms later dismisses the popup unless a new touch has
 * begun. onDraw paints each entry centred in its row, with the selected row in the selected
 * colour.
 */
package com.sylerel.medical.app.ui.mainscreen.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class SideIndexView(sysContext: Context, attributes: AttributeSet?) : View(sysContext, attributes) {

    private var indexList: Array<String>? = null
    private var itemClickListener: ((String) -> Unit)? = null

    private val handler = Handler()
    private val paint = Paint()
    /**
     * -1 means no row is highlighted. Comparing it with the computed row fires a selection only
     * when the finger enters a different row.
     */
    private var selectedIndex = -1
    /**
     * hidePopupTask reads this, so a touch that begins before the delayed dismissal runs keeps the
     * popup open.
     */
    private var isTouching = false

    // Hides the popup once touching has ended
    private val hidePopupTask = Runnable {
        // Clearing both references makes the next selection build a new popup.
        if (!isTouching) {
            popupWindow?.dismiss()
            popupWindow = null

            popupTextView = null
        }
    }

    private val textColor : Int
    private val selectedColor : Int

    private var popupWindow: PopupWindow? = null
    private var popupTextView: TextView? = null

    init {
        // The first two styleable entries supply the text and selected colours, each with a
        // fallback when the attribute is absent. recycle releases the TypedArray.
        val attrs = sysContext.obtainStyledAttributes(attributes, R.styleable.SideIndexView)
        textColor = attrs.getColor(0, Color.parseColor("#322F2F"))
        selectedColor = attrs.getColor(1, Color.parseColor("#4169E1"))
        attrs.recycle()
    }

    fun setIndexList(indexList: Array<String>) {
        // A shallow copy is kept, so later changes to the caller's array don't alter the index.
        this.indexList = indexList.clone()
    }

    fun setOnItemClickListener(onItemClickListener: (String) -> Unit) {
        this.itemClickListener = onItemClickListener
    }

    /**
     * Without a listener nothing happens, not even the popup. The listener receives every entry,
     * including "#", but "#" never gets a popup.
     */
    private fun selectIndex(position: Int) {

        // Event listener callback with selected character
        val listener = itemClickListener ?: return
        listener.invoke(indexList!![position])
        val text = indexList!![position]
        if (text == "#") return
        // construct popup for the first time
        if (popupWindow == null) {
            // Get rid of pending task
            handler.removeCallbacks( hidePopupTask )

            // Create popup
            popupTextView = TextView( context ).let { view ->
                view.setBackgroundResource(R.drawable.sideindex_rounded_corners)
                (view.background as GradientDrawable).apply {
                    setColor(Color.GRAY)
                }

                view.setTextColor(Color.WHITE)
                view.textSize = 50f
                view.gravity = Gravity.CENTER
                view
            }
            // Popup size scales with horizontal dpi over the default density of 160. At 320 xdpi
            // the popup is 200 by 260 pixels.
            popupWindow = PopupWindow(
                popupTextView,
                Math.round((context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT) * 100),
                Math.round((context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT) * 130)
            )
        }

        // Set text
        popupTextView!!.text = text

        // If the popup is already showing, only its text changes and update refreshes it.
        // Otherwise it is shown centred over the root view.
        when {
            popupWindow!!.isShowing -> {
                popupWindow!!.update()
            }
            else -> {
                val yOffset = 0
                popupWindow!!.showAtLocation(
                    rootView,
                    Gravity.CENTER, 0, yOffset
                )
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        val y = ev.y
        val currentPosition = selectedIndex
        val viewHeight = height
        indexList?.let { indexList ->
            if (indexList.isNotEmpty()) {
                // The row is y divided by the integer row height. A 520-pixel view with 26 entries
                // has 20-pixel rows, so y = 95 gives row 4. Rows outside the list's range, such as
                // a finger below the view or in leftover bottom pixels, are ignored by the indices
                // check.
                val calculatedIndex = (y / (viewHeight / indexList.size)).toInt()
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Cancelling the pending hide keeps an existing popup open when a new
                        // touch begins.
                        handler.removeCallbacks( hidePopupTask )
                        isTouching = true
                        if (currentPosition != calculatedIndex) {
                            if (calculatedIndex in indexList.indices) {
                                selectIndex( calculatedIndex )
                                selectedIndex = calculatedIndex
                                invalidate()
                            }
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (currentPosition != calculatedIndex)
                            if (calculatedIndex in indexList.indices) {
                                selectIndex( calculatedIndex )
                                selectedIndex = calculatedIndex
                                invalidate()
                            }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        isTouching = false
                        // Resetting to -1 lets the next touch on the same row fire again.
                        selectedIndex = -1
                        handler.postDelayed( hidePopupTask, 800 )
                        invalidate()
                    }
                }
            }
        }

        return true // not passing event to below view
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isTouching) canvas.drawColor( Color.parseColor("#00000000") )
        indexList?.let { indexList ->
            if (indexList.isNotEmpty()) {
                val viewHeight = height
                val viewWidth = width
                // Text size is 70% of row height, capped at 80% of width. Rows of 40 pixels in a
                // 30-pixel-wide view give 28 against 24, so 24 is used.
                val charHeight = viewHeight / indexList.size
                val widthHeightGap = viewWidth * 0.8

                val textSize = charHeight * 0.7
                val textSizeFinal = if (textSize > widthHeightGap) widthHeightGap else textSize

                paint.reset()
                for (i in indexList.indices) {
                    val symbol = indexList[i]
                    paint.textSize = textSizeFinal.toInt().toFloat()
                    val xPos = viewWidth / 2f - paint.measureText(symbol) / 2f
                    // The baseline sits at the bottom of each row, so row 0 draws at charHeight.
                    val yPos = (charHeight * i + charHeight).toFloat()

                    paint.color = if (i == selectedIndex) selectedColor else textColor
                    paint.isFakeBoldText = true
                    paint.isAntiAlias = true
                    canvas.drawText(symbol, xPos, yPos, paint)
                    // Resetting after each entry means colour, bold and anti-aliasing are set
                    // fresh for the next one.
                    paint.reset()
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

}
