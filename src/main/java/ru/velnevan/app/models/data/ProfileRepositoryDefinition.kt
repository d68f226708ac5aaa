/*
 * Builds the profile repository for Koin by combining the DocApi with the profile cache data
 * source, both resolved from the scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepositoryImpl
import ru.velnevan.app.models.data.profile.repository.cache.ProfileCacheDataSource

object ProfileRepositoryDefinition: (Scope, ParametersHolder) -> ProfileRepository {
  /**
   * Resolving ProfileCacheDataSource runs its own definition, so that type must be registered in
   * the same Koin graph or this call fails.
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ProfileRepository =
    ProfileRepositoryImpl(
      scope.get<DocApi>(),
      scope.get<ProfileCacheDataSource>()
    )
}
