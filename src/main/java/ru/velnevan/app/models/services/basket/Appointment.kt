/*
 * Marks a basket order as a regular appointment and keeps its slot id.
 */
package ru.velnevan.app.models.services.basket

class Appointment(val slotId: Long) : Order(
    OrderType.APPOINTMENT
)
