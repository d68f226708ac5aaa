package ru.velnevan.app.ui.pin.enter

/**
 * What the PIN screen shows of the user: the avatar, if any, and the greeting.
 */
class ProfilePresModel(
    val avatar: String?,
    val helloText: String
)
