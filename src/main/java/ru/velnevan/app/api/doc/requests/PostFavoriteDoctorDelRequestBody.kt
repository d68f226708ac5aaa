package ru.velnevan.app.api.doc.requests

/**
 * Same shape as the add body; only the endpoint differs.
 */
data class PostFavoriteDoctorDelRequestBody(
    val doctorId: Long
)
