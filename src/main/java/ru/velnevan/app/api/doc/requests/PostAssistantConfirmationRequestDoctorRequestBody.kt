/*
 * Request body with six fields; none has @SerializedName, so each key is its property name.
 */
package ru.velnevan.app.api.doc.requests

data class PostAssistantConfirmationRequestDoctorRequestBody(
    val specializationId: Long,
    val clinicId: String,
    val doctor: String,
    val date: String,
    val timeTo: String,
    val timeFrom: String
)
