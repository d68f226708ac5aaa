/*
 * Contract for fetching a doctor's reviews as one asynchronous list result.
 */
package ru.velnevan.app.models.data.doctor_reviews.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.doctor_reviews.DoctorReview

interface DoctorReviewsRepository {

    fun loadReviewsFromServer(doctorId: Long): Single<List<DoctorReview>>

}
