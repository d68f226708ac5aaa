/*
 * Holds the display data for one consultation row; onClick can be reassigned and starts as a
 * no-op.
 */
package ru.velnevan.app.widgets.consultation

import ru.velnevan.app.base.widgets.ItemData

class ConsultationPresModel(
    val id: Long,
    val title: String,
    val date: String,
    val eventColor: Int,
    val isLast: Boolean = false
) : ItemData {
    var onClick: (ConsultationPresModel) -> Unit = {}
}
