/*
 * Turns each Relationship into a drum value holding its name as display text and its id, keeping
 * input order so indices match the source list.
 */
package ru.velnevan.app.ui.select_relationships

import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.relationships.Relationship

class RelationshipsToPresModelMapper {

    fun map(from: List<Relationship>): List<DrumRecyclerViewAdapter.Model.Value> {
        return from.map { relationship ->
            DrumRecyclerViewAdapter.Model.Value(
                value = relationship.name,
                id = relationship.id
            )
        }
    }
}
