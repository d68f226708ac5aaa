package ru.velnevan.app.ui.consultation_started

/**
 * What the consultation-started popup shows. userIdsAccepted is whether the user has already
 * given consent; the doctor's avatar is null for fake doctors or when there is no photo.
 */
class ConsultationPresModel(
    val doctor: Doctor,
    val queueId: Long,
    val consultationTime: String,
    val userIdsAccepted: Boolean
) {
    class Doctor(
        val avatar: String?,
        val specializationAndName: String
    )
}
