/*
 * Calls the presenter makes on the picker: supply drum items and reveal the content.
 */
package ru.velnevan.app.ui.select_relationships

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter

interface View {

    fun refreshDrumItems(regions: List<DrumRecyclerViewAdapter.Model.Value>)

    fun showContent(animated: Boolean)
}
