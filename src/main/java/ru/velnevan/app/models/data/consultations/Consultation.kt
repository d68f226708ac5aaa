/*
 * Holds one consultation as a read-only model: the booked slot, doctor, medical card, status and
 * type. It adds checks for whether the slot falls on today and whether the status counts as
 * complete.
 */
package ru.velnevan.app.models.data.consultations

import org.joda.time.LocalDate
import org.joda.time.LocalTime
import ru.velnevan.app.models.data.analyzes.Laboratory

class Consultation(
    val id: Long,
    val slotDate: LocalDate,
    val slotTimeFrom: LocalTime,
    val slotTimeTo: LocalTime,
    val slotLength: Int,
    val slotSpecialization: Specialization,
    val doctor: Doctor,
    val orderId: Long?,
    val documentPublicId: String,
    val userIdsAccepted: Boolean,
    val roomId: String,
    val chatId: Long,
    val status: ConsultationStatus,
    val emc: Medcard,
    val type: ConsultationType,
    val color: String?,
    val isAssistant: Boolean,
    val doctorFake: Boolean,
    val canNotClosed: Boolean?,
    val laboratory: Laboratory? = null
) {
    /**
     * Compares the slot date with today's date in Joda-Time's default time zone, so a slot dated
     * tomorrow returns false until midnight.
     */
    fun isToday() = slotDate == LocalDate.now()

    /**
     * True only for ENDED or FILLED; every other status returns false.
     */
    fun isComplete() =
        listOf(ConsultationStatus.ENDED, ConsultationStatus.FILLED).contains(status)

    class Doctor(
        val id: Long,
        val fullName: String,
        val photo: String?,
        val specializations: List<String>
    )

    class Medcard(
        val id: Long,
        val name: String?,
        val middleName: String?,
        val lastName: String?,
        val photo: String?
    )

    class Specialization(
        val id: Long,
        val name: String,
        val photo: String?
    )
}
