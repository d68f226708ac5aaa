/*
 * Models the full details of one consultation, including payment, channel, clinic and order state,
 * with status flags computed on every read. Most fields are fixed, but userIdsAccepted,
 * canRepeatOrder and the doctor's isFavorite can be changed in place.
 */
package ru.velnevan.app.models.data.consultations

import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import ru.velnevan.app.models.data.slots.AppointmentSlot

class ConsultationDetails(
    val id: Long,
    val roomId: String,
    val chatId: Long,
    val isPaid: Boolean,
    val isDuty: Boolean,
    val channel: Channel?,
    val status: ConsultationStatus,
    val orderStatus: Int,
    val specializationId: Long,
    val specializationName: String,
    val slot: AppointmentSlot,
    val doctor: DoctorInfo,
    val emc: Medcard,
    val clinic: Clinic,
    val documentPublicId: String?,
    val completeDate: LocalDateTime?,
    var userIdsAccepted: Boolean,
    var canRepeatOrder: Boolean?,
    val isAssistant: Boolean,
    val doctorFake: Boolean,
    val canNotClosed: Boolean
) {
    /**
     * Reads the date from the nested slot and compares it with the current date each time the
     * property is accessed.
     */
    val isToday get() = slot.slotDate == LocalDate.now()

    /**
     * Active means WAITING or CONNECTED. These do not overlap with the ENDED and FILLED statuses
     * that isComplete checks, so the two flags are never true at once.
     */
    val isActive get() =
        listOf(ConsultationStatus.WAITING, ConsultationStatus.CONNECTED).contains(status)

    val isComplete get() =
        listOf(ConsultationStatus.ENDED, ConsultationStatus.FILLED).contains(status)

    enum class Channel {
        AUDIO,
        VIDEO
    }

    class DoctorInfo(
        val id: Long,
        val photo: String?,
        val firstName: String?,
        val middleName: String?,
        val lastName: String?,
        var isFavorite: Boolean,
        val experience: Int?
    )

    class Medcard(
        val name: String?,
        val middleName: String?,
        val lastName: String?
    )

    class Clinic(
        val name: String,
        val address: String?,
        val logo: String?,
        val latitude: Double?,
        val longitude: Double?
    )
}
