/*
 * Contract for fetching doctor search items as single-emission RxJava streams, either unfiltered
 * or for one telecheckup step.
 */
package ru.velnevan.app.models.data.doctor_search_item.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.doctor_search_item.DoctorSearchItem

interface DoctorSearchItemRepository {
	fun loadFromServer(): Single<List<DoctorSearchItem>>
	fun loadDoctorsForTelecheckup(stepId: Long): Single<List<DoctorSearchItem>>
}
