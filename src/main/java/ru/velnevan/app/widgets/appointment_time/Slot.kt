/*
 * A clickable time slot item: numeric id, display text, replaceable click callback.
 */
package ru.velnevan.app.widgets.appointment_time

import ru.velnevan.app.base.widgets.ItemData

class Slot(val id: Long, val text: String) : ItemData {
    var onClick : (Slot) -> Unit = {}

}
