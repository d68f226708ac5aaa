/*
 * Gson detail model for an expert doctor; three properties read JSON keys named differently.
 */
package ru.velnevan.app.models.data.doctors_experts

import com.google.gson.annotations.SerializedName

/**
 * Only id, reviewCount and estimation are non-null.
 */
class DoctorExpertDetails(
    val id: Long,
    val firstName: String?,
    val middleName: String?,
    val lastName: String?,
    val photo: String?,
    @SerializedName("descriptionExpert")
    val description: String?,
    @SerializedName("priceExpert")
    val priceFormat: String?,
    @SerializedName("doctorReviewCount")
    val reviewCount: Int,
    val estimation: Float
)
