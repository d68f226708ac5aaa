/*
 * Gson body that places a consultation order. It sends the same three required snake_case ids as
 * the confirm request.
 */
package ru.velnevan.app.api.doc.requests

import com.google.gson.annotations.SerializedName

data class PostTelecheckupsStepsIdConsultationOrderRequestBody(
    @SerializedName("specialization_id")
    val specializationId: Long,
    @SerializedName("reception_type_id")
    val receptionTypeId: Long,
    @SerializedName("slot_id")
    val slotId: Long
)
