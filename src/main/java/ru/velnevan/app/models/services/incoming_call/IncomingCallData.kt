/*
 * Immutable snapshot of one incoming call's order, chat, caller and call type.
 */
package ru.velnevan.app.models.services.incoming_call

class IncomingCallData(
    val orderId: Long,
    val chatId: Long,
    val specializationName: String?,
    val callerAvatarUrl: String?,
    val callerFullName: String,
    val callType: String
)
