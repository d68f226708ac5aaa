package ru.velnevan.app.ui.lock_screen_incoming_call

/**
 * What the lock screen shows of the caller. avatar is null when the caller has no photo.
 */
class IncomingCallPresModel(
    val avatar: String?,
    val fullName: String,
    val callType: String
)
