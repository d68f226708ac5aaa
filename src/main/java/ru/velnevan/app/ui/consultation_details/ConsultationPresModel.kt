package ru.velnevan.app.ui.consultation_details

import ru.velnevan.app.models.data.consultations.ConsultationStatus

/**
 * One consultation as the details screen shows it. type is the reception type id: 2 is a visit
 * to the clinic, any other an online consultation. clinicAddress is null unless type is 2.
 */
class ConsultationPresModel(
    val doctor: Doctor,
    val medcard: Medcard,
    val consultationTime: String,
    val price: String,
    val isFree: Boolean,
    val type: Long,
    val isDuty: Boolean,
    val isPayed: Boolean,
    val status: ConsultationStatus,
    val clinicTitle: String,
    val clinicAddress: String?,
    val canRepeatOrder: Boolean,
    val isAssistant: Boolean,
    val doctorFake: Boolean,
    val canNotClosed: Boolean
) {

    class Doctor(
        val avatar: String?,
        val name: String,
        val specializationAndExp: String,
        val liked: Boolean
    )

    class Medcard(
        val name: String
    )
}
