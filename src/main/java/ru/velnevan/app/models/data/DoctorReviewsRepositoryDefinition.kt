/*
 * Builds the doctor reviews repository for Koin on top of the DocApi resolved from the provided
 * scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.doctor_reviews.repository.DoctorReviewsRepository
import ru.velnevan.app.models.data.doctor_reviews.repository.DoctorReviewsRepositoryImpl

internal object DoctorReviewsRepositoryDefinition : (Scope, ParametersHolder) -> DoctorReviewsRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DoctorReviewsRepository {
        // A fresh implementation is returned per invoke call, each holding the DocApi the scope
        // returned.
        return DoctorReviewsRepositoryImpl(
            docApi = scope.get<DocApi>(),
        )
    }
}
