/*
 * Loads reception types from DocApi and unwraps the response envelope into a plain list, turning a
 * failed response into an error Single; nothing is cached.
 */
package ru.velnevan.app.models.data.reception_type.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.reception_type.ReceptionType

class TypesOfConsultationsRepositoryImpl(private val docApi: DocApi) :
    TypesOfConsultationsRepository {
    override fun loadTypesOfConsultations(): Single<List<ReceptionType>> {
        // Both the success flag and non-null data are required, so a successful response with null
        // data fails with the same generic error.
        return docApi.getReceptionTypeList()
            .flatMap { response ->
                if (response.success && response.data != null) Single.just(response.data!!)
                else Single.error<List<ReceptionType>>(
                    Throwable("Request failed")
                )
            }
    }
}
