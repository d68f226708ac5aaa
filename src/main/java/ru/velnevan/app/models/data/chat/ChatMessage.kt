/*
 * Describes one chat message. Most of its fields are nullable, but userType and status are
 * required. Only status is mutable, so a message's delivery state can change after it is created
 * while its other fields stay fixed. Companion constants hold the exact string values for sender
 * types and service message types.
 */
package ru.velnevan.app.models.data.chat

import org.joda.time.LocalDateTime

class ChatMessage(
        val id: Long?,
        val realMessageId: String?,
        val dateInsert: LocalDateTime?,
        val messageId: String?,
        val chatId: Long?,
        val message: String?,
        val serviceMessage: String?,
        val userType: String,
        val name: String?,
        val image: String?,
        val userPhoto: String?,
        val userId: Long?,
        val answerType: String?,
        var status: Status,
        val clientStatus: String?,
        val questionId: Long?,
        val file: ChatFile?,
        val serviceData: Map<String, String>?
) {

    enum class Status {
        SENDING, RECEIVED, READ, FAILED
    }

    /**
     * Most service types are hyphenated, but SERVICE_MESSAGE_TYPE_SYSTEM_INFO uses an underscore,
     * and the user types and the pay button use camelCase, so matching must use these exact
     * strings.
     */
    companion object {

        const val SERVICE_MESSAGE_TYPE_DOCTOR_IN_CHAT = "doctor-in-chat"
        const val SERVICE_MESSAGE_VISIBLE_SERVICE = "visible-service"
        const val SERVICE_MESSAGE_TYPE_DOCTOR_WAITING = "doctor-waiting"
        const val SERVICE_MESSAGE_TYPE_TELEMED_ACCEPT = "telemed-accept"
        const val SERVICE_MESSAGE_TYPE_TELEMED_REFERRAL = "telemed-referral"
        const val SERVICE_MESSAGE_TYPE_TELEMED_CHANNEL = "telemed-channel"
        const val SERVICE_MESSAGE_TYPE_OPERATOR_IN_CHAT = "operator-in-chat"
        const val SERVICE_MESSAGE_TYPE_OPERATOR_LEFT_CHAT = "operator-left-chat"
        const val SERVICE_MESSAGE_TYPE_SYSTEM_INFO = "system_info"
        const val SERVICE_MESSAGE_TYPE_TELEMED_DOCTOR_ENTER_CHAT = "telemed-doctor-enter-chat"
        const val SERVICE_MESSAGE_TYPE_TELEMED_DOCTOR_CLOSE_CHAT = "telemed-doctor-close-chat"
        const val SERVICE_MESSAGE_TYPE_TELEMED_DOCTOR_START_ORDER = "telemed-doctor-start-order"
        const val SERVICE_MESSAGE_TYPE_TELEMED_DOCTOR_END_ORDER = "telemed-doctor-end-order"
        const val SERVICE_MESSAGE_TYPE_TELEMED_CANCEL = "telemed-cancel"
        /**
         * The value is "telemed-patient-end-order", so comparisons go by this string rather than
         * by what the constant's name suggests.
         */
        const val SERVICE_MESSAGE_TYPE_TELEMED_PATIENT_AND_ORDER = "telemed-patient-end-order"
        const val USER_TYPE_CLIENT = "client"
        const val USER_TYPE_ANAMNESIS_BOT = "anamnesisBot"
        const val USER_TYPE_BOT = "bot"
        const val USER_TYPE_OPERATOR = "operator"
        const val USER_TYPE_TELEMED_DOCTOR = "telemedDoctor"
        const val USER_TYPE_SERVICE = "service"
        const val SERVICE_MESSAGE_TYPE_START_ORDERING = "start-ordering"
        const val SERVICE_MESSAGE_TYPE_CHAT_TO_ARCHIVE = "chat-to-archive"
        const val SERVICE_MESSAGE_BUTTON_PAY_ORDER = "buttonPayOrder"
    }
}
