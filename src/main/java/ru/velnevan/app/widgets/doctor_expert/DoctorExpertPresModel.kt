/*
 * Display values for one doctor row; onClick starts as a no-op and receives id once assigned.
 */
package ru.velnevan.app.widgets.doctor_expert

import ru.velnevan.app.base.widgets.ItemData

class DoctorExpertPresModel(
    val id: Long,
    val avatar: String?,
    val name: String,
    val specialization: String,
    val experience: String,
    val priceText: String,
    val rating: Float,
) : ItemData {

    var onClick: (id: Long) -> Unit = {}
}
