/*
 * The dots follow a count and a selected position. refresh recomputes both from the list's adapter
 * and LinearLayoutManager on each scroll and each listened adapter change. onMeasure sizes the
 * view from count, and onDraw paints the dots from both values.
 */
package ru.velnevan.app.views.dots_indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp

/**
 * A row of dots, one per item of a horizontal list, under the list: the dot of the item in view is
 * LEAD2, the others COAL3. It follows the list's scroll and its adapter's changes once
 * setRecyclerView links it.
 */
class DotsIndicator(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * With 4 items the row is 4*6 + 3*8 = 48dp wide and 6dp tall, before padding.
     */
    private val dotRadius = 3.dp(context).toFloat()
    private val dotGap = 8.dp(context).toFloat()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val selectedColor = ColorUtils.findColor(context, ColorCodes.LEAD2)
    private val defaultColor = ColorUtils.findColor(context, ColorCodes.COAL3)

    private var recyclerView: RecyclerView? = null
    private var count = 0
    private var selectedPosition = 0

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = refresh()
    }

    /**
     * onItemRangeChanged and onItemRangeMoved are not overridden, so those adapter changes leave
     * the dots as they are.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = refresh()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = refresh()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = refresh()
    }

    /**
     * Follows this list from now on; the adapter is the one the list holds at this call.
     */
    fun setRecyclerView(recyclerView: RecyclerView) {
        // Detaching from the previous list first stops its scrolls and adapter changes from
        // refreshing this view.
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView?.adapter?.unregisterAdapterDataObserver(dataObserver)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.adapter?.registerAdapterDataObserver(dataObserver)
        refresh()
    }

    private fun refresh() {
        val recyclerView = recyclerView ?: return
        count = recyclerView.adapter?.itemCount ?: 0
        (recyclerView.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
            val completelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
            // The first fully visible item is used. When no item is fully visible, as with items
            // wider than the list, the first partly visible item is used.
            val position = if (completelyVisible != RecyclerView.NO_POSITION) completelyVisible
            else layoutManager.findFirstVisibleItemPosition()
            // NO_POSITION, as with an empty list or one not yet laid out, keeps the previous
            // selection.
            if (position != RecyclerView.NO_POSITION) selectedPosition = position
        }
        // This keeps the selection on an existing dot. With dot 4 selected and the adapter
        // shrinking to 3 items, it becomes 2; with 0 items it is 0.
        selectedPosition = selectedPosition.coerceIn(0, maxOf(count - 1, 0))
        // requestLayout is needed because the width depends on count, and invalidate redraws the
        // colours.
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize lets an exact or at-most size from the parent override this wanted size.
        val width = (count * 2 * dotRadius + maxOf(count - 1, 0) * dotGap).toInt() + paddingLeft + paddingRight
        val height = (2 * dotRadius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (count == 0) return
        // The row is centred in the view.
        val rowWidth = count * 2 * dotRadius + (count - 1) * dotGap
        // x starts at the first dot's centre, one radius in from the row's left edge. It then
        // steps by one diameter plus one gap.
        var x = (width - rowWidth) / 2 + dotRadius
        val y = height / 2f
        for (index in 0 until count) {
            paint.color = if (index == selectedPosition) selectedColor else defaultColor
            canvas.drawCircle(x, y, dotRadius, paint)
            x += 2 * dotRadius + dotGap
        }
    }
}
