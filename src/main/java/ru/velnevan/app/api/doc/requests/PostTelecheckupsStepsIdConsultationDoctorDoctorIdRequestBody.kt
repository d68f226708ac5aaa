/*
 * Request body with a required specialization id and an optional reception type id, which Gson
 * writes under snake_case names. It is a plain class, so equals and hashCode are written by hand
 * to give it value equality.
 */
package ru.velnevan.app.api.doc.requests

import com.google.gson.annotations.SerializedName

class PostTelecheckupsStepsIdConsultationDoctorDoctorIdRequestBody(
    @SerializedName("specialization_id")
    val specializationId: Long,
    @SerializedName("reception_type_id")
    val receptionTypeId: Long? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Matching the exact runtime class keeps the cast below from failing.
        if (javaClass != other?.javaClass) return false

        other as PostTelecheckupsStepsIdConsultationDoctorDoctorIdRequestBody

        if (specializationId != other.specializationId) return false
        if (receptionTypeId != other.receptionTypeId) return false

        return true
    }

    /**
     * Mixes both fields with the multiplier 31, so objects that are equal under equals get the
     * same hash. For example, specializationId 5 and a null receptionTypeId give 31 * 5 + 0 = 155.
     */
    override fun hashCode(): Int {
        var result = specializationId.hashCode()
        result = 31 * result + (receptionTypeId?.hashCode() ?: 0)
        return result
    }
}
