package ru.velnevan.app.utils.recycler_view_decorations

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Adds the margin above the list's first item. With reverseLayout the list is drawn bottom up, so
 * the margin goes above the last adapter item, which is then at the top.
 */
class MarginTopListDecoration(private val margin: Int, private val reverseLayout: Boolean = false) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val position = parent.getChildAdapterPosition(view)
        val topPosition = if (reverseLayout) adapter.itemCount - 1 else 0
        if (position == topPosition) outRect.top = margin
    }

}
