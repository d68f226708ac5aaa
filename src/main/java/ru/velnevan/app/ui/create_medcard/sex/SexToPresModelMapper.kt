/*
 * Turns a list of Sex records into drum-adapter values, one per record and in the same order, so
 * the picker can show them.
 */
package ru.velnevan.app.ui.create_medcard.sex

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.sex.Sex

class SexToPresModelMapper {

    fun map(from: List<Sex>): List<DrumRecyclerViewAdapter.Model.Value> {
        val result = mutableListOf<DrumRecyclerViewAdapter.Model.Value>()

        from.forEach {
            val id = it.id
            val title = it.title

            // The title becomes the displayed value, and the id is carried alongside it.
            result.add(
                DrumRecyclerViewAdapter.Model.Value(
                    value = title,
                    id = id
                )
            )
        }

        return result
    }
}
