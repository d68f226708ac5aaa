/*
 * Holds display-ready doctor expert details, with an optional nested rating made of a numeric
 * value and preformatted reviews text.
 */
package ru.velnevan.app.ui.doctor_expert

class DoctorExpertDetailsPresModel(
    val id: Long, val imageUrl: String?, val name: String, val description: String?,
    val price: String, val rating: Rating?
) {
    data class Rating(val value: Float, val reviewsCountText: String)
}
