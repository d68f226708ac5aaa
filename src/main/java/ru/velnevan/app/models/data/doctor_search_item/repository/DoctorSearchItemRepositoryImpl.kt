/*
 * Implements the repository over DocApi: each method calls one endpoint and unwraps its response
 * envelope. An unsuccessful reply, or one with null data, becomes an error Single, so subscribers
 * only ever receive a non-null list.
 */
package ru.velnevan.app.models.data.doctor_search_item.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.doctor_search_item.DoctorSearchItem

class DoctorSearchItemRepositoryImpl(
        private val docApi: DocApi
) : DoctorSearchItemRepository {

	override fun loadFromServer(): Single<List<DoctorSearchItem>> {
		return docApi.getDoctorsByFullName().flatMap {
			// Both checks are needed because a successful response may still carry null data, and
			// Single.just rejects null values.
			if (it.success && it.data != null) {
				Single.just(it.data)
			} else {
				Single.error<List<DoctorSearchItem>>(Throwable("Request failed"))
			}
		}
	}

	override fun loadDoctorsForTelecheckup(stepId: Long): Single<List<DoctorSearchItem>> {
		return docApi.getTelecheckupsStepsIdConsultationDoctorList(stepId).flatMap {
			if (it.success && it.data != null) {
				Single.just(it.data)
			} else {
				Single.error<List<DoctorSearchItem>>(Throwable("Request failed"))
			}
		}
	}
}
