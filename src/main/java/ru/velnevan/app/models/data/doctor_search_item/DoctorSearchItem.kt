/*
 * Describes a doctor in search results along with the next free slot. isFavorite is the only
 * mutable field, so a favorite toggle can change the item in place.
 */
package ru.velnevan.app.models.data.doctor_search_item

import org.joda.time.LocalDate
import org.joda.time.LocalTime

class DoctorSearchItem(
        val doctorId: Long,
        val photo: String?,
        val fullName: String,
        val estimation: Float,
        var isFavorite: Boolean,
        val specializationId: Long,
        val specializationName: String,
        val nextSlot: SlotInfo,
        val receptionTypes: String,
        val experience: String?) {

    /**
     * One slot: its date, start and end times, slotLength, optional price, and the reception type
     * it belongs to.
     */
    class SlotInfo(
            val id: Long,
            val slotDate: LocalDate,
            val slotTimeFrom: LocalTime,
            val slotTimeTo: LocalTime,
            val slotLength: Int,
            val price: String?,
            val receptionTypeId: Long,
            val receptionTypeName: String)

}
