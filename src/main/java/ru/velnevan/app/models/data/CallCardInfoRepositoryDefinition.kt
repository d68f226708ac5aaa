/*
 * Builds the call-card info repository for Koin from the DocApi resolved in the calling scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.call_partner_popup.CallCardInfoRepository
import ru.velnevan.app.models.data.call_partner_popup.CallCardInfoRepositoryImpl

object CallCardInfoRepositoryDefinition: (Scope, ParametersHolder) -> CallCardInfoRepository {
  /**
   * The parameters holder goes unused, and if no DocApi is registered, scope.get throws before any
   * repository is created.
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CallCardInfoRepository =
    CallCardInfoRepositoryImpl(
      scope.get<DocApi>()
    )
}
