/*
 * One doctor review: an integer estimation, optional text, its author (nested User, optional
 * avatar) and date-only created and updated stamps.
 */
package ru.velnevan.app.models.data.doctor_reviews

import org.joda.time.LocalDate

class DoctorReview (
        val estimation: Int,
        val review: String?,
        val user: User,
        val createdAt: LocalDate,
        val updatedAt: LocalDate
) {
        class User(
                val id: Long,
                val fio: String,
                val avatar: String?
        )
}
