/*
 * Calls the presenter makes to fill the region list and reveal it.
 */
package ru.velnevan.app.ui.select_region

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter

interface View {

    fun refreshRegions(regions: List<DrumRecyclerViewAdapter.Model.Value>)

    fun showContent(animated: Boolean)
}
