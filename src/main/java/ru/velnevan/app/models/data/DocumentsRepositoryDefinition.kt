/*
 * Builds the documents repository for Koin, taking its DocApi from the scope that resolves it.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.documents.repository.DocumentsRepository
import ru.velnevan.app.models.data.documents.repository.DocumentsRepositoryImpl

/**
 * Its plain two-argument function type matches Koin's Scope.(ParametersHolder) -> T definition
 * type, because Kotlin treats a receiver and a first parameter alike.
 */
object DocumentsRepositoryDefinition: (Scope, ParametersHolder) -> DocumentsRepository {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DocumentsRepository =
    DocumentsRepositoryImpl(
      scope.get<DocApi>()
    )
}
