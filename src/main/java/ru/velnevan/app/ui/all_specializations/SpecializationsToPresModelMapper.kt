/*
 * Copies a specialization's id, photo and name into the presentation model's id, image and title,
 * and sets no other fields of it.
 */
package ru.velnevan.app.ui.all_specializations

import ru.velnevan.app.models.data.specializations.Specialization
import ru.velnevan.app.widgets.specialization.SpecializationPresModel

class SpecializationsToPresModelMapper {
    fun map(from: Specialization): SpecializationPresModel {
        return SpecializationPresModel(
                id = from.id,
                image = from.photo,
                title = from.name
        )
    }
}
