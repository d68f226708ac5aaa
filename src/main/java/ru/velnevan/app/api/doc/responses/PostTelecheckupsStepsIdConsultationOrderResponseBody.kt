/*
 * Response body for a consultation order on a telecheckups step, typed as a BaseResponse with a
 * nullable Data payload: a document id, an order id, the booked Slot, and a Clinic and doctor that
 * may each be null.
 */
package ru.velnevan.app.api.doc.responses

import org.joda.time.LocalDate
import org.joda.time.LocalTime

class PostTelecheckupsStepsIdConsultationOrderResponseBody : BaseResponse<PostTelecheckupsStepsIdConsultationOrderResponseBody.Data?>() {
    data class Data(
        val documentPublicId: String,
        val orderId: Long,
        val slot: Slot,
        val clinic: Clinic?,
        val doctor: String?
    ) {
        /**
         * The slot's date and times are Joda LocalDate and LocalTime, so they carry no time zone;
         * price and receptionTypeName are separate strings.
         */
        data class Slot(
            val id: Long,
            val slotDate: LocalDate,
            val slotTimeFrom: LocalTime,
            val slotTimeTo: LocalTime,
            val slotLength: Int,
            val price: String?,
            val receptionTypeId: Long,
            val receptionTypeName: String
        )

        /**
         * Only the address may be null here, while latitude and longitude are always set.
         */
        data class Clinic(
            val name: String,
            val address: String?,
            val latitude: Double,
            val longitude: Double
        )
    }
}
