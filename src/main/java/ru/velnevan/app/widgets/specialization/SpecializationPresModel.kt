/*
 * Specialization row data; onClick is a no-op until the owner assigns a handler.
 */
package ru.velnevan.app.widgets.specialization

import ru.velnevan.app.base.widgets.ItemData

class SpecializationPresModel(
    val id: Long,
    val image: String?,
    val title: String
) : ItemData {

    var onClick: (SpecializationPresModel) -> Unit = {}
}
