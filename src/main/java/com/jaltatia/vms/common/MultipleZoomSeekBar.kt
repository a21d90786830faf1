/*
 * Draws a horizontal zoom ruler of dots with a draggable thumb and turns touches into discrete
 * zoom values. setBigScales must run first: it builds zoomScales, with ten steps for each pair of
 * big scales plus the final value, and sets the width that onMeasure uses. onDraw then lays the
 * dots out from left to right and stores each dot's centre in dotPositions. The touch handlers
 * read dotPositions to hit-test the thumb and to map a finger position to an index. checkedIndex
 * is the state shared by drawing, touch handling and the checkedZoomScale property, and touch
 * changes to it are reported through OnZoomChangeListener.
 */
package com.jaltatia.vms.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.jaltatia.vms.R
import com.jaltatia.foundation.DisplayUtils
import java.util.Locale

class MultipleZoomSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val dotPaint: Paint //刻度点画笔
    private val textPaint: Paint
    private val thumbPaint: Paint

    private var labelVisible = true

    /**
     * Centre x of every tick, rebuilt on each onDraw; touch handling indexes it by checkedIndex,
     * so it is only usable once the view has been drawn.
     */
    private val dotPositions = ArrayList<Float>()
    /**
     * One value per tick; the value of big scale i sits at index i * 10.
     */
    private val zoomScales = ArrayList<Float>()
    private val bigScales = ArrayList<Float>()
    private var minZoom = 1F
    private var maxZoom = 3F

    private var contentWidth = 0
    private var contentHeight = 0
    private var centerY = 0F
    private var checkedIndex = 0

    private var dragging = false
    private var touchDownX = 0
    private var lastTouchX = 0

    var responseOnTouch: OnZoomChangeListener? = null //点击事件回调

    var checkedZoomScale: Float
        get() = zoomScales[checkedIndex]
        set(value) {
            // Truncates to one decimal, so 1.37 becomes 13 / 10 = 1.3, then picks the bracket
            // zoomScales[i] <= v < zoomScales[i + 1]; with ticks 1.0, 1.1 and so on, 1.3 selects
            // index 3, and a value that fits no bracket selects the last index.
            val valueTruncated: Float = (value * 10).toInt() / 10f
            val lastIndex = zoomScales.size - 1
            for (i in 0 until lastIndex) {
                if (zoomScales[i] <= valueTruncated  && valueTruncated < zoomScales[i + 1]) {
                    if (checkedIndex != i) {
                        checkedIndex = i
                        invalidate()
                    }
                    return
                }
            }
            checkedIndex = lastIndex
            invalidate()
        }

    init {
        dotPaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        textPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            textSize = DisplayUtils.dpToPx(11F)
            color = Color.WHITE
            isFakeBoldText = true
        }

        thumbPaint = Paint().apply {
            isAntiAlias = true
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // A disabled bar returns false, so the gesture is not consumed here.
        if (!isEnabled) {
            return false
        }

        // Stops ancestors from intercepting the rest of this gesture, so a surrounding scrolling
        // container does not take over horizontal drags.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // There is nothing to draw until setBigScales has supplied the scale list.
        if (bigScales.isEmpty()) {
            return
        }

        canvas ?: return
        dotPositions.clear()
        // Dots and thumb share one horizontal line, one thumb radius below the top padding, which
        // matches the height set in onMeasure.
        centerY = paddingTop + thumbRadius

        val leftEdge = paddingLeft.toFloat()
        // The min label is hidden while the thumb sits on the first tick, and the max label below
        // is hidden the same way for the last tick.
        if (checkedIndex > 0) {
            canvas.drawText(
                "%dx".format(minZoom.toInt()),
                leftEdge,
                centerY + bigDotRadius * 1.5f,
                textPaint
            )
        }

        // Ticks start after the min label's width plus one spacing whether or not that label is
        // drawn, so tick positions stay fixed as the thumb moves.
        var startX = leftEdge + measureText("%dx".format(minZoom.toInt()), textPaint) + dotSpacing
        var thumbX = 0F

        //Cursor Position
        val optCursorLeft = computeTickX(checkedIndex, startX)
        //Limit X
        val limitLeft = optCursorLeft - thumbRadius
        // optCursorLeft is the left edge of the checked tick, and the span one thumb radius either
        // side of it marks the dots the thumb covers.
        val limitRight = optCursorLeft + thumbRadius

        val lastIndex = (bigScales.size - 1) * 10
        for (i in 0..lastIndex) {
            val isBig = i % 10 == 0
            val tickX: Float
            if (isBig) {
                tickX = startX + bigDotRadius
                // Dots whose centre falls inside that span, widened by their own radius, are
                // skipped, which leaves the thumb area clear.
                if (tickX !in limitLeft - bigDotRadius..limitRight + bigDotRadius) {
                    canvas.drawCircle(tickX, centerY, bigDotRadius, dotPaint)
                }
            } else {
                tickX = startX + smallDotRadius
                if (tickX !in limitLeft - smallDotRadius..limitRight + smallDotRadius) {
                    canvas.drawCircle(tickX, centerY, smallDotRadius, dotPaint)
                }
            }
            if (i == checkedIndex) {
                thumbX = tickX
            }
            dotPositions.add(tickX)

            // Each tick takes its diameter plus one spacing; with 2dp big dots, 1dp small dots and
            // 5dp spacing, tick 1 starts 9dp after tick 0 and tick 2 starts 7dp after that.
            startX = tickX + (if (isBig) bigDotRadius else smallDotRadius) + dotSpacing

            if (i == lastIndex) {
                break
            }
        }

        // After the loop, startX lies past the last tick plus one spacing, and the max label is
        // drawn there.
        if (checkedIndex < zoomScales.size - 1) {
            canvas.drawText("%dx".format(maxZoom.toInt()), startX, centerY + bigDotRadius * 1.5f, textPaint)
        }

        thumbPaint.color = ContextCompat.getColor(context, R.color.dark_gray_40)
        thumbPaint.style = Paint.Style.FILL
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint)
        thumbPaint.color = ContextCompat.getColor(context, R.color.white_40)
        thumbPaint.style = Paint.Style.STROKE
        thumbPaint.strokeWidth = DisplayUtils.dpToPx(0.5F)
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint)

        // While dragging, a big white dot replaces the label; otherwise the value is shown to one
        // decimal, such as 1.5x, centred on the thumb.
        if (labelVisible) {
            val text = "%.1fx".format(zoomScales[checkedIndex])
            val textWidth = measureText(text, textPaint)
            canvas.drawText(text, thumbX - textWidth/2, centerY + bigDotRadius * 1.5f, textPaint)
        } else {
            canvas.drawCircle(thumbX, centerY, bigDotRadius, dotPaint)
        }
    }

    /**
     * Returns the left edge of tick target by adding the diameter plus spacing of every earlier
     * tick, the same stepping onDraw uses, so the thumb position is known before the dots are
     * drawn. A target past the last tick gives the position after it.
     */
    private fun computeTickX(target: Int, startX: Float): Float {
        var x = startX
        val lastIndex = (bigScales.size - 1) * 10
        for (i in 0..lastIndex) {
            if (i == target) {
                return x
            }
            val r = if (i % 10 == 0) bigDotRadius else smallDotRadius
            x += (r * 2 + dotSpacing)
        }
        return x
    }

    /**
     * Size comes only from the content width, the thumb diameter and the padding, so the parent's
     * measure specs do not change it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredContentWidth = contentWidth + this.paddingLeft + this.paddingRight
        contentHeight = (thumbRadius * 2 + this.paddingTop + this.paddingBottom).toInt()
        setMeasuredDimension(measuredContentWidth, contentHeight)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        super.onTouchEvent(event)

        val x = event?.x?.toInt() ?: 0
        val y = event?.y?.toInt() ?: 0
        when(event?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = x
                // A press inside a square one thumb radius around the checked tick grabs the
                // thumb; otherwise a press on a big tick jumps there and starts a drag. A press
                // anywhere else leaves dragging false, so the moves that follow are ignored.
                val inDotHorizontal = x >= dotPositions[checkedIndex] - thumbRadius
                        && x <= dotPositions[checkedIndex] + thumbRadius
                val inDotVertical = y >= centerY - thumbRadius && y <= centerY + thumbRadius
                val startDragging = inDotHorizontal && inDotVertical
                if (startDragging) {
                    dragging = true
                    setLabelVisible(false)
                    responseOnTouch?.onZoomChanged(checkedIndex, zoomScales[checkedIndex])
                } else if (selectTickAt(event.x, event.y)) {
                    dragging = true
                    setLabelVisible(false)
                    responseOnTouch?.onZoomChanged(checkedIndex, zoomScales[checkedIndex])
                }

            }
            MotionEvent.ACTION_MOVE -> {
                lastTouchX = x
                if (updateCheckedIndex(x, y)) {
                    responseOnTouch?.onZoomChanged(checkedIndex, zoomScales[checkedIndex])
                }
            }
            // The final finger position is applied, then both callbacks fire, even when no drag
            // took place, before the gesture state is cleared.
            MotionEvent.ACTION_UP -> {
                updateCheckedIndex(x, y)
                setLabelVisible(true)
                responseOnTouch?.onZoomChanged(checkedIndex, zoomScales[checkedIndex])
                responseOnTouch?.onZoomSettled(checkedIndex, zoomScales[checkedIndex])
                dragging = false
                lastTouchX = 0
                touchDownX = 0
            }
        }

        // Returning true keeps this view receiving the move and up events of the gesture.
        return true
    }

    /**
     * Hit-tests only the big ticks, at indices 0, 10, 20 and so on, using the thumb radius as the
     * target size, and returns false when the touched tick is already checked.
     */
    private fun selectTickAt(touchX: Float, touchY: Float): Boolean {
        for (i in bigScales.indices) {
            val dotIndex = i * 10
            val cx = dotPositions[dotIndex]
            val inX = touchX >= cx - thumbRadius && touchX <= cx + thumbRadius
            val inY = touchY >= centerY - thumbRadius && touchY <= centerY + thumbRadius
            if (inX && inY && checkedIndex != dotIndex) {
                checkedIndex = dotIndex
                return true
            }
        }
        return false
    }

    /**
     * Update CheckedIndex by moving X on the SeekBar
     */
    private fun updateCheckedIndex(x: Int, y: Int): Boolean {
        var resetIndex = false
        if (!dragging) {
            return false
        }

        // lastTouchX holds the latest move position, so the index is recomputed once the finger
        // has moved more than a small dot radius from the press or is more than a thumb radius
        // away from the checked tick.
        val dragDistance = kotlin.math.abs(touchDownX - lastTouchX)
        if (dragDistance > smallDotRadius || kotlin.math.abs(dotPositions[checkedIndex] - x) > thumbRadius) {

            val leftBoundary = paddingLeft + thumbRadius
            val rightBoundary = measuredWidth - paddingRight - thumbRadius

            when {
                // A strip one thumb radius wide inside each padding edge snaps to the first or the
                // last index; a touch within the padding itself changes nothing.
                x.toFloat() in paddingLeft.toFloat()..leftBoundary -> {
                    checkedIndex = 0
                    invalidate()
                    resetIndex = true
                }
                x > rightBoundary && x <= measuredWidth - paddingRight -> {
                    checkedIndex = (bigScales.size - 1) * 10
                    invalidate()
                    resetIndex = true
                }
                x.toFloat() in leftBoundary..rightBoundary -> {
                    // In between, the first tick whose centre is at or right of x is chosen, so
                    // centres 40, 49 and 56 with x = 45 give index 1; an x past the last centre
                    // leaves the index unchanged.
                    for (i in dotPositions.indices) {
                        if (x <= dotPositions[i]) {
                            checkedIndex = i
                            invalidate()
                            resetIndex = true
                            break
                        }
                    }
                }
            }
        }
        // This is true whenever an index was assigned, even the same one, so a move can report
        // onZoomChanged without the value changing.
        return resetIndex
    }

    fun setBigScales(zoomBigScaleList: List<Float>){
        // A list with equal elements is ignored, which leaves the selection and layout untouched;
        // the list must be non-empty, since its first element is read.
        if (this.bigScales == zoomBigScaleList) {
            return
        }
        this.bigScales.clear()
        this.bigScales.addAll(zoomBigScaleList)
        this.zoomScales.clear()

        val lastIndex = bigScales.size - 1
        minZoom = bigScales[0]
        maxZoom = bigScales[lastIndex]
        val minText = "%dx".format(minZoom.toInt())
        val maxText = "%dx".format(maxZoom.toInt())
        var width = measureText(minText, textPaint).toFloat()

        for (i in 0 until lastIndex) {
            val start = bigScales[i]
            val end = bigScales[i + 1]
            // Rounded to one decimal; Locale.US keeps the text parseable
            val delta = "%.1f".format(Locale.US, (end - start) * 0.1f).toFloat()
            zoomScales.add(start)
            width += (bigDotRadius * 2 + dotSpacing)
            // Big scales 1 and 5 give a delta of 0.4 and the ticks 1.0, 1.4, 1.8 and so on up to
            // 4.6, and the next segment starts at 5.
            for (j in 1..9) {
                val mid = "%.1f".format(Locale.US, start + j * delta).toFloat()
                zoomScales.add(mid)
                width += (smallDotRadius * 2 + dotSpacing)
            }
        }
        width += (bigDotRadius * 2 + dotSpacing)
        // The width follows onDraw's layout: the min label, each tick's diameter plus spacing,
        // then the max label and one more spacing.
        contentWidth = (width + (measureText(maxText, textPaint) + dotSpacing)).toInt()

        zoomScales.add("%.1f".format(Locale.US, maxZoom).toFloat())
        // Keeps an earlier selection in range when the new list has fewer ticks.
        checkedIndex = checkedIndex.coerceAtMost(zoomScales.size - 1)
        requestLayout()
    }

    private fun setLabelVisible(visible: Boolean) {
        labelVisible = visible
        invalidate()
    }

    /**
     * Returns the tight pixel bounds of the glyphs, rather than the advance width, as an Int.
     */
    private fun measureText(text: String, paint: Paint?): Int {
        paint ?: return 0
        if (TextUtils.isEmpty(text)) return 0
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        return bounds.width()
    }

    interface OnZoomChangeListener {
        fun onZoomChanged(position: Int, scale: Float)
        fun onZoomSettled(position: Int, scale: Float)
    }

    companion object {
        /**
         * The dp sizes are converted once and shared by all instances.
         */
        private val bigDotRadius = DisplayUtils.dpToPx(2f)   //大点半径
        private val smallDotRadius = DisplayUtils.dpToPx(1f) //小点半径
        private val dotSpacing = DisplayUtils.dpToPx(5f)
        private val thumbRadius = DisplayUtils.dpToPx(16f)      //滑块半径
    }
}
