/*
 * Builds the rectangles and paints that draw one segment of a segmented progress bar. They come
 * back as two parallel lists: the paint at each index goes with the rect at the same index, and
 * later entries draw over earlier ones.
 */
package ru.velnevan.app.utils.progress_bar

import android.graphics.Paint
import android.graphics.RectF

import ru.velnevan.app.views.progress_bar.ProgressBarSegment
import ru.velnevan.app.views.progress_bar.Segment

fun ProgressBarSegment.getDrawingComponents(segment: Segment, segmentIndex: Int): Pair<List<RectF>, List<Paint>> {
    val rectList = mutableListOf<RectF>()
    val paintList = mutableListOf<Paint>()
    // Segments sit side by side with a margin after each one. For example, index 2 with
    // segmentWidth 30 and margin 4 gives left 68 and right 98.
    val left = segmentIndex * segmentWidth + segmentIndex * margin
    val right = left + segmentWidth
    // A zero width insets nothing and also skips the stroke layer added at the end.
    val strokeWidth = if (strokeApplicable) segmentStrokeWidth else 0f

    val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        color = segmentBackgroundColor
    }
    val focusedOrAnimatedBackgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        color = segmentSelectedBackgroundColor
    }
    val strokePaint = Paint().apply {
        color = if (segment.animationState == Segment.AnimationState.IDLE) segmentStrokeColor else segmentSelectedStrokeColor
        style = Paint.Style.STROKE
        this.strokeWidth = strokeWidth
    }

    if (segment.animationState == Segment.AnimationState.ANIMATED) {
        rectList += RectF(left + strokeWidth, height - strokeWidth, right - strokeWidth, strokeWidth)
        paintList += focusedOrAnimatedBackgroundPaint
    } else {
        rectList += RectF(left + strokeWidth, height - strokeWidth, right - strokeWidth, strokeWidth)
        paintList += backgroundPaint
    }

    // The partial fill grows from the left edge in proportion to progressPercentage and is drawn
    // over the background rect.
    if (segment.animationState == Segment.AnimationState.ANIMATING) {
        rectList += RectF(
            left + strokeWidth,
            height - strokeWidth,
            left + segment.progressPercentage * segmentWidth,
            strokeWidth
        )
        paintList += focusedOrAnimatedBackgroundPaint
    }

    if (strokeWidth > 0) {
        rectList += RectF(left + strokeWidth, height - strokeWidth, right - strokeWidth, strokeWidth)
        paintList += strokePaint
    }

    return Pair(rectList, paintList)
}
