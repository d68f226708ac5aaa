/*
 * Builds the update-check repository for Koin, backed only by the DocApi taken from the resolving
 * scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.update_check.UpdateCheckRepository
import ru.velnevan.app.models.data.update_check.UpdateCheckRepositoryImpl

object UpdateCheckRepositoryDefinition: (Scope, ParametersHolder) -> UpdateCheckRepository {
  /**
   * The parameters holder is ignored, so callers cannot pass per-injection values into this
   * repository.
   */
  override fun invoke(
    scope: Scope,
    parametersHolder: ParametersHolder,
  ): UpdateCheckRepository = UpdateCheckRepositoryImpl(
      scope.get<DocApi>()
    )
}
