/*
 * Nested value types describing one order: who books, which doctor slot, which clinic, and how it
 * is paid. They only carry data and have no behaviour.
 */
package ru.velnevan.app.models.data.order

import org.joda.time.LocalDate
import org.joda.time.LocalTime
import ru.velnevan.app.models.data.clinic.Clinic

/**
 * Each part is nullable, so any of them may be absent and readers must handle null.
 */
class OrderInfo(
    val from: From?,
    val to: To?,
    val clinic: Clinic?,
    val pay: Pay?,
    val payInfo: PayInfo?
) {

    /**
     * The person the order is placed for; photo may be null.
     */
    class From(
        val userId: Long,
        val name: String,
        val relationShip: String,
        val photo: String?
    )

    /**
     * The doctor side of the order; showTimeSlot and userAgreement are plain flags read by the
     * caller.
     */
    class To(
        val doctorTimeSlot: Slot,
        val specialization: String,
        val doctor: String,
        val photo: String?,
        val additionalInfo: String?,
        val showTimeSlot: Boolean,
        val userAgreement: Boolean
    ) {

        /**
         * Date and start/end times use Joda-Time local types, with no time zone attached.
         */
        class Slot(
            val slotId: Long,
            val slotDate: LocalDate,
            val slotTimeFrom: LocalTime,
            val slotTimeTo: LocalTime,
            val slotLength: Int
        )
    }

    /**
     * Amounts are kept as strings, so no arithmetic is done on them here; card details and icon
     * may be missing.
     */
    class Pay(
        val cardNumber: String?,
        val cardType: String?,
        val amount: String,
        val oldAmount: String,
        val icon: String?
    )

    /**
     * Both fields are required, unlike the nullable card fields of Pay.
     */
    class PayInfo(
        val amount: String,
        val text: String
    )

}
