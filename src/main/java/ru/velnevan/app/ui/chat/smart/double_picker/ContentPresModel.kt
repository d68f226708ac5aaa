/*
 * Carries the display data for the two drums and an optional divider label.
 */
package ru.velnevan.app.ui.chat.smart.double_picker

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter

data class ContentPresModel(

    val leftItems: List<DrumRecyclerViewAdapter.Model>,
    val rightItems: List<DrumRecyclerViewAdapter.Model>,
    val divider: String?
)
