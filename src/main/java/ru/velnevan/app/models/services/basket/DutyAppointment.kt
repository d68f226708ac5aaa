/*
 * Marks a basket order as a duty appointment and keeps the optional medcard id.
 */
package ru.velnevan.app.models.services.basket

class DutyAppointment(val medcardId: Long?) : Order(
    OrderType.DUTY_APPOINTMENT
)
