/*
 * Only the doctor's id is sent; the delete body shares this shape.
 */
package ru.velnevan.app.api.doc.requests

data class PostFavoriteDoctorAddRequestBody(
    val doctorId: Long
)
