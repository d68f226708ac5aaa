/*
 * Pairs a specialization id with an optional medcard id, each under snake_case JSON names.
 */
package ru.velnevan.app.api.doc.requests

import com.google.gson.annotations.SerializedName

data class PostBasketAddDutySlotRequestBody(
    @SerializedName("medcard_id") val medcardId: Long?,
    @SerializedName("specialization_id") val specializationId: Long,
)
