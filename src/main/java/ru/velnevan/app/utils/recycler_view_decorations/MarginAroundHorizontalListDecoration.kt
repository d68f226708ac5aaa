package ru.velnevan.app.utils.recycler_view_decorations

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Adds the margin before the first item and after the last one, so the row is inset from both
 * ends; the gaps between items are left alone.
 */
class MarginAroundHorizontalListDecoration(private val margin: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) outRect.left = margin
        if (position == adapter.itemCount - 1) outRect.right = margin
    }

}
