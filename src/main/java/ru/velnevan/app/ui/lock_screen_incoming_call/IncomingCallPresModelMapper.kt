/*
 * Copies the caller's avatar, full name and call type from the incoming-call data into the lock
 * screen's model, field for field.
 */
package ru.velnevan.app.ui.lock_screen_incoming_call

import ru.velnevan.app.models.services.incoming_call.IncomingCallData

class IncomingCallPresModelMapper {

    fun map(from: IncomingCallData): IncomingCallPresModel {
        return IncomingCallPresModel(
            avatar = from.callerAvatarUrl,
            fullName = from.callerFullName,
            callType = from.callType
        )
    }
}
