/*
 * Holds the chosen slot, specialization and appointment type for a consultation order.
 */
package ru.velnevan.app.models.services.telecheckups

class TelecheckupLocalBasket (
    val slotId: Long,
    val specializationId: Long,
    val appointmentTypeId: Long
)
