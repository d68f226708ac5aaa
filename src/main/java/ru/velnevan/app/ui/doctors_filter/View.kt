/*
 * Presenter-to-screen contract for the date drum; scrollToPosition takes adapter positions, one
 * past date indices.
 */
package ru.velnevan.app.ui.doctors_filter

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter

interface View {
    fun refreshDates(dates: List<DrumRecyclerViewAdapter.Model.Value>, scrollToFirstItem: Boolean = true)

    fun scrollToPosition(position: Int)
    fun setResetFilterButtonVisibility(visible: Boolean)
}
