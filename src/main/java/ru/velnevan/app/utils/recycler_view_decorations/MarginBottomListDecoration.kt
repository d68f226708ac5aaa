package ru.velnevan.app.utils.recycler_view_decorations

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Adds the margin below the list's last item. With reverseLayout the list is drawn bottom up, so
 * the margin goes below adapter item 0, which is then at the bottom.
 */
class MarginBottomListDecoration(private val margin: Int, private val reverseLayout: Boolean = false) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val position = parent.getChildAdapterPosition(view)
        val bottomPosition = if (reverseLayout) 0 else adapter.itemCount - 1
        if (position == bottomPosition) outRect.bottom = margin
    }

}
