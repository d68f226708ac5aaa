/*
 * Holds the display fields for one laboratory; every field is nullable, including id.
 */
package ru.velnevan.app.widgets.laboratory

import ru.velnevan.app.base.widgets.ItemData

class LaboratoryPresModel(
        val id: Long?,
        val iconUrl: String?,
        val title: String?,
        val address: String?,
        val workTimeDescription: String?
) : ItemData
