/*
 * Implements the specializations repository over DocApi, mapping each method to one API call and
 * unwrapping its response envelope. Data is emitted only when the success flag is true and data is
 * non-null. Any other response fails the Single with a plain Throwable.
 */
package ru.velnevan.app.models.data.specializations.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi

class SpecializationsRepositoryImpl(private val docApi: DocApi) : SpecializationsRepository {

    override fun loadSpecializationsFromServer(receptionTypeId: Long?) =
        docApi.getSpecializations(receptionTypeId).flatMap {
            if (it.success && it.data != null) {
                Single.just(it.data)
            } else {
                Single.error(Throwable("Request failed"))
            }
        }


    override fun loadSpecializationDetails(id: Long) =
        docApi.getReferenceSpecializations(id).flatMap {
            // Details come back as a list, so an empty list is treated as a failed request and
            // only the first element is emitted.
            if (it.success && it.data != null && it.data.isNotEmpty()) {
                Single.just(it.data[0])
            } else {
                Single.error(Throwable("Request failed"))
            }
        }

    override fun loadDutySpecializationsFromServer() =
        docApi.getDutySpecializations().flatMap {
            if (it.success && it.data != null) {
                Single.just(it.data)
            } else {
                Single.error(Throwable("Request failed"))
            }
        }
}
