/*
 * Adds half the margin on each side between neighbouring items, so adjacent items end up exactly
 * margin apart while the first and last items get no outer offset.
 */
package ru.velnevan.app.utils.recycler_view_decorations

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MarginBetweenVerticalListDecoration(private val margin: Int, private val inversed: Boolean = false) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        if (adapter.itemCount < 2) return
        val position = parent.getChildAdapterPosition(view)
        // inversed swaps top and bottom.
        if (position > 0) if (inversed) outRect.bottom = margin / 2 else outRect.top = margin / 2
        if (position < adapter.itemCount - 1) if (inversed) outRect.top = margin / 2 else outRect.bottom = margin / 2
    }

}
