/*
 * Contract a screen implements so its logic can fill the drum list and reveal the content.
 */
package ru.velnevan.app.ui.create_medcard.sex

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter

interface View {

    fun refreshDrumItems(regions: List<DrumRecyclerViewAdapter.Model.Value>)

    fun showContent(animated: Boolean)

}
