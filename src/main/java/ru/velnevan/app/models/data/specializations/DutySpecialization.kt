/*
 * Holds one duty specialization with its photo, price details, age group and adult flag.
 */
package ru.velnevan.app.models.data.specializations

class DutySpecialization(
    val id: Long,
    val name: String,
    val photo: String,
    val price: String,
    val retailPrice: Int,
    val ageGroup: Int?,
    val priceFormat: String?,
    val isAdult: Boolean,
    val currency: String
)
