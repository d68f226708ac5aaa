package ru.velnevan.app.ui.confirm_create_appeal

/**
 * The four sections of the appeal card: who, to whom, where and at what price.
 */
class OrderInfoAppealPresModel(
    val patient: PatientPresModel,
    val doctor: DoctorPresModel,
    val clinic: ClinicPresModel,
    val payInfo: PayInfoPresModel
)

class PatientPresModel(
    val userId: Long,
    val photo: String?,
    val name: String,
    val relationShip: String
)

class DoctorPresModel(
    val additionalInfo: String,
    val doctor: String?,
    val specialization: String
)

class ClinicPresModel(
    val name: String,
    val address: String,
    val icon: String?
)

class PayInfoPresModel(
    val priceFormat: String,
    val receptionType: String
)
