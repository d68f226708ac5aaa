/*
 * Gson body that confirms a consultation order. All three ids are required and are sent as
 * specialization_id, reception_type_id and slot_id.
 */
package ru.velnevan.app.api.doc.requests

import com.google.gson.annotations.SerializedName

data class PostTelecheckupsStepsIdConsultationOrderConfirmRequestBody(
    @SerializedName("specialization_id")
    val specializationId: Long,
    @SerializedName("reception_type_id")
    val receptionTypeId: Long,
    @SerializedName("slot_id")
    val slotId: Long
)
