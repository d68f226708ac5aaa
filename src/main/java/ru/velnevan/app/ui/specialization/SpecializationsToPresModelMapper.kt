/*
 * Copies a specialization's id, photo and name into the presentation model used by its list item;
 * no other fields carry over.
 */
package ru.velnevan.app.ui.specialization

import ru.velnevan.app.models.data.specializations.Specialization
import ru.velnevan.app.widgets.specialization.SpecializationPresModel

class SpecializationsToPresModelMapper {
    fun map(from: Specialization): SpecializationPresModel =
        SpecializationPresModel(
            id = from.id,
            image = from.photo,
            title = from.name
        )
}
