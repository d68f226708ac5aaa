/*
 * Holds one appeal slot's id, time bounds and display text.
 */
package ru.velnevan.app.widgets.appeal_slot

import ru.velnevan.app.base.widgets.ItemData

class AppealSlotPresModel(
        val id: Int,
        val timeFrom: String,
        val timeTo: String,
        val text: String
) : ItemData {
    /**
     * Defaults to a no-op until a caller assigns it.
     */
    var onClick: (AppealSlotPresModel) -> Unit = {}
}
