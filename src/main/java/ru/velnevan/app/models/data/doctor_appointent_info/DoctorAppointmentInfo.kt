/*
 * Holds one appointment option for a doctor, with its nearest slot, address, rating, price and
 * optional metro stations, all read-only.
 */
package ru.velnevan.app.models.data.doctor_appointent_info

import org.joda.time.LocalDateTime
import ru.velnevan.app.models.data.clinic.MetroStation

class DoctorAppointmentInfo(
        val id: Long,
        val receptionTypeId: Long,
        val nearestSlot: LocalDateTime,
        val name: String,
        val icon: String?,
        val address: String,
        val rating: Float,
        val price: String,
        val metro: List<MetroStation>?)
