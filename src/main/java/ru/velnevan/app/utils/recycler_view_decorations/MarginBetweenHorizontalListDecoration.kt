package ru.velnevan.app.utils.recycler_view_decorations

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * The horizontal counterpart of MarginBetweenVerticalListDecoration: each gap between two items is
 * split between them, half on the left item's right and half on the right item's left.
 */
class MarginBetweenHorizontalListDecoration(private val margin: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        if (adapter.itemCount < 2) return
        val position = parent.getChildAdapterPosition(view)
        if (position > 0) outRect.left = margin / 2
        if (position < adapter.itemCount - 1) outRect.right = margin / 2
    }

}
