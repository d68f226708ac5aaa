/*
 * Groups specialization, clinic, doctor, date and time window into one request.
 */
package ru.velnevan.app.api.doc.requests

data class PostAssistantCreateRequestDoctorRequestBody(
    val specializationId: Long,
    val clinicId: String,
    val doctor: String,
    val date: String,
    val timeTo: String,
    val timeFrom: String,
)
