/*
 * Builds the info-about-us repository for Koin around the DocApi resolved from the current scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.info_about_us.repository.InfoAboutUsRepository
import ru.velnevan.app.models.data.info_about_us.repository.InfoAboutUsRepositoryImpl

object InfoAboutUsRepositoryDefinition: (Scope, ParametersHolder) -> InfoAboutUsRepository {
  /**
   * Each invocation constructs a fresh InfoAboutUsRepositoryImpl; whether Koin reuses it depends
   * on how this definition is registered.
   */
  override fun invoke(
    scope: Scope,
    parametersHolder: ParametersHolder,
  ): InfoAboutUsRepository = InfoAboutUsRepositoryImpl(
      scope.get<DocApi>()
    )
}
