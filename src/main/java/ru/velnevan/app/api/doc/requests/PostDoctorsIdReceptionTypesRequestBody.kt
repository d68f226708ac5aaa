package ru.velnevan.app.api.doc.requests

import com.google.gson.annotations.SerializedName

/**
 * Same snake_case keys as the telecheckup doctor body, plus the clinic. The reception type and
 * the clinic may be null.
 */
data class PostDoctorsIdReceptionTypesRequestBody(
    @SerializedName("specialization_id")
    val specializationId: Long,
    @SerializedName("reception_type_id")
    val receptionTypeId: Long?,
    @SerializedName("clinic_id")
    val clinicId: Long?
)
