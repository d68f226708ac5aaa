// Stand-in for SimpleRatingBar (com.willy.ratingbar), which is published only on JitPack and is
// not served by any registry reachable here. Written from the app's calls: a view found by id
// whose star drawables are set in code (setFilledDrawable, setEmptyDrawable) and whose rating is
// read and written as a Float, both as the `rating` property and through setRating(value).
package com.willy.ratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * A row of five stars drawn left to right. Each star shows the empty drawable, covered from the
 * left by as much of the filled drawable as the rating reaches: 3.5 gives three full stars and
 * half of the fourth.
 */
open class BaseRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var filledDrawable: Drawable? = null
    private var emptyDrawable: Drawable? = null

    /** From 0 to the number of stars; values outside are clamped. */
    var rating: Float = 0f
        @JvmName("changeRating")
        set(value) {
            field = value.coerceIn(0f, STARS.toFloat())
            invalidate()
        }

    /** The same as assigning [rating]; the app uses both forms. */
    fun setRating(rating: Float) {
        this.rating = rating
    }

    fun setFilledDrawable(drawable: Drawable) {
        filledDrawable = drawable
        requestLayout()
        invalidate()
    }

    fun setEmptyDrawable(drawable: Drawable) {
        emptyDrawable = drawable
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val drawables = listOfNotNull(filledDrawable, emptyDrawable)
        val starWidth = drawables.maxOfOrNull { it.intrinsicWidth }?.coerceAtLeast(0) ?: 0
        val starHeight = drawables.maxOfOrNull { it.intrinsicHeight }?.coerceAtLeast(0) ?: 0
        setMeasuredDimension(
            resolveSize(paddingLeft + paddingRight + starWidth * STARS, widthMeasureSpec),
            resolveSize(paddingTop + paddingBottom + starHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val size = minOf(contentWidth / STARS, contentHeight)
        if (size <= 0) return
        val top = paddingTop + (contentHeight - size) / 2
        for (star in 0 until STARS) {
            val left = paddingLeft + star * size
            val filledShare = (rating - star).coerceIn(0f, 1f)
            if (filledShare < 1f) {
                emptyDrawable?.apply { setBounds(left, top, left + size, top + size) }?.draw(canvas)
            }
            if (filledShare > 0f) {
                filledDrawable?.let { drawable ->
                    drawable.setBounds(left, top, left + size, top + size)
                    canvas.save()
                    canvas.clipRect(left.toFloat(), top.toFloat(), left + size * filledShare, (top + size).toFloat())
                    drawable.draw(canvas)
                    canvas.restore()
                }
            }
        }
    }

    private companion object {
        const val STARS = 5
    }
}
