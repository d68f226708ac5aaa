/*
 * Holds one slot of a doctor's schedule: its date, start and end times, length, free flag,
 * reception type and optional price text and value.
 */
package ru.velnevan.app.models.data.slots

import org.joda.time.LocalDate
import org.joda.time.LocalTime

class AppointmentSlot(
    val id: Long,
    val slotDate: LocalDate,
    val slotTimeFrom: LocalTime,
    val slotTimeTo: LocalTime,
    val slotLength: Int,
    val isFree: Boolean,
    val price: String?,
    val receptionTypeId: Long,
    val receptionTypeName: String,
    val priceValue: Int?
)
