package ru.velnevan.app.ui.call

/**
 * The doctor shown during a call. avatar is null when the doctor has no photo.
 */
class DoctorInfoPresModel(
    val avatar: String?,
    val specialization: String,
    val name: String
)
