/*
 * Contract for liking or unliking a doctor and broadcasting each confirmed change.
 */
package ru.velnevan.app.models.services.doctors

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

interface LikeDoctorService {
    fun setLikeStatus(doctorId: Long, like: Boolean): Single<Boolean>
    val onDoctorLikeStatusChangedSubject: PublishSubject<Pair<Long, Boolean>>
}
