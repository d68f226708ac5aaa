/*
 * Supplies the profile cache for Koin as a Realm-backed data source.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.profile.repository.cache.ProfileCacheDataSource
import ru.velnevan.app.models.data.profile.repository.cache.realm.ProfileRealmCacheDataSource

object ProfileCacheDataSourceDefinition: (Scope, ParametersHolder) -> ProfileCacheDataSource {
  /**
   * Passes the provider object rather than an opened Realm, so no Realm instance is obtained while
   * this definition runs.
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ProfileCacheDataSource =
    ProfileRealmCacheDataSource(
      DefaultRealmProvider
    )
}
