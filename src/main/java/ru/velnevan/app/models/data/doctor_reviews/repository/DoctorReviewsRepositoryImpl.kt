/*
 * Loads a doctor's reviews through DocApi and unwraps the reply envelope.
 */
package ru.velnevan.app.models.data.doctor_reviews.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.doctor_reviews.DoctorReview

class DoctorReviewsRepositoryImpl(private val docApi: DocApi) : DoctorReviewsRepository {

    override fun loadReviewsFromServer(doctorId: Long): Single<List<DoctorReview>> =
            docApi.getDoctorsIdReview(doctorId)
                    .flatMap {
                        // A reply counts only when success is true and data is non-null; otherwise
                        // the Single fails with a generic error that drops any server detail.
                        if (it.success && it.data != null)
                            Single.just(it.data)
                        else
                            Single.error(Throwable("Request failed"))
                    }

}
