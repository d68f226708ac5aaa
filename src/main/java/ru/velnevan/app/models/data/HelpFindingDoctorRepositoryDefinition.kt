/*
 * Builds the help-finding repository for Koin; its only dependency is the DocApi looked up in the
 * resolving scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.help_finding.repository.HelpFindingDoctorRepository
import ru.velnevan.app.models.data.help_finding.repository.HelpFindingDoctorRepositoryImpl

object HelpFindingDoctorRepositoryDefinition: (Scope, ParametersHolder) -> HelpFindingDoctorRepository {
  /**
   * Injection parameters are never read, so the result depends only on what the scope provides.
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): HelpFindingDoctorRepository =
    HelpFindingDoctorRepositoryImpl(
      scope.get<DocApi>()
    )
}
