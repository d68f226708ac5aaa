/*
 * Carries an optional specialization id, sent as specialization, plus nullable string coordinates
 * of two corners.
 */
package ru.velnevan.app.api.doc.requests

import com.google.gson.annotations.SerializedName

data class PostClinicsRequestBody(
    @SerializedName("specialization") val specializationId: Long?,
    val topLeftLongitude: String?,
    val topLeftLatitude: String?,
    val bottomRightLongitude: String?,
    val bottomRightLatitude: String?
)
