package ru.velnevan.app.utils.recycler_view

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * A scroll listener that notifies clients when the snapped view has changed. Changes are based off the
 * [SnapHelper] attached to the [androidx.recyclerview.widget.RecyclerView].
 *
 * @param snapHelper [SnapHelper] that is attached to the [androidx.recyclerview.widget.RecyclerView]
 * @param onSnapPositionChangeListener the registered listener that should listen for snapped changes
 */
class SnapOnScrollListener(
    private val snapHelper: SnapHelper,
    var onSnapPositionChangeListener: (Int) -> Unit
) : RecyclerView.OnScrollListener() {

    /**
     * This starts at NO_POSITION, so the first scroll that finds a snap view always notifies.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        maybeNotifySnapPositionChange(recyclerView)
    }

    private fun maybeNotifySnapPositionChange(recyclerView: RecyclerView) {
        val snapPosition = snapHelper.getSnapPosition(recyclerView)
        // The listener fires only when the position changes. It also receives NO_POSITION when no
        // snap view or layout manager is found.
        if (this.snapPosition != snapPosition) {
            onSnapPositionChangeListener.invoke(snapPosition)
            this.snapPosition = snapPosition
        }
    }

    /**
     * Returns NO_POSITION when the RecyclerView has no layout manager or the helper finds no snap
     * view.
     */
    fun SnapHelper.getSnapPosition(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
        val snapView = this.findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
        return layoutManager.getPosition(snapView)
    }

}
