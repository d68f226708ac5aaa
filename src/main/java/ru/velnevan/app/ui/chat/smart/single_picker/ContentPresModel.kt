/*
 * Holds the drum list items the single-picker screen shows together.
 */
package ru.velnevan.app.ui.chat.smart.single_picker

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter

data class ContentPresModel(
    val items: List<DrumRecyclerViewAdapter.Model>
)
