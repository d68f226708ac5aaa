/*
 * Builds the translations repository for Koin from the DocApi and a translations cache data
 * source, both looked up in the resolving scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepositoryImpl
import ru.velnevan.app.models.data.translations.repository.cache.TranslationsCacheDataSource

object TranslationsRepositoryDefinition: (Scope, ParametersHolder) -> TranslationsRepository {
  /**
   * The two dependencies are resolved in argument order, DocApi first; a missing registration for
   * either makes the call throw, and no repository is built.
   */
  override fun invoke(
    scope: Scope,
    parametersHolder: ParametersHolder,
  ): TranslationsRepository = TranslationsRepositoryImpl(
      scope.get<DocApi>(),
      scope.get<TranslationsCacheDataSource>()
    )
}
