/*
 * Builds the analysis repository for Koin, pulling the DocApi out of the scope that resolves it.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepositoryImpl

object AnalysisRepositoryDefinition: (Scope, ParametersHolder) -> AnalysisRepository {
  /**
   * Injection parameters are ignored; each call constructs a new AnalysisRepositoryImpl around
   * whatever DocApi the scope returns.
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AnalysisRepository =
    AnalysisRepositoryImpl(
      scope.get<DocApi>()
    )
}
