/*
 * Holds display-ready specialization data; only avatar may be null.
 */
package ru.velnevan.app.ui.specialization_details

import ru.velnevan.app.widgets.order_type.OrderType

class SpecializationPresModel(
    val avatar: String?,
    val title: String,
    val orderTypes: List<OrderType>,
    val aboutTitle: String,
    val aboutText: String
)
