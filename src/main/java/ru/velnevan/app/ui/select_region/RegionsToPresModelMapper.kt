/*
 * Turns each Region into an adapter value holding its name and id, for the drum list.
 */
package ru.velnevan.app.ui.select_region

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.regions.Region

class RegionsToPresModelMapper {

    fun map(from: Region): DrumRecyclerViewAdapter.Model.Value =
            DrumRecyclerViewAdapter.Model.Value(from.name, from.id)

}
