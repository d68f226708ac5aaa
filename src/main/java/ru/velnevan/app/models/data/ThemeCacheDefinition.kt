/*
 * Backs ThemeCacheDataSource with the Realm implementation. It passes ThemeRealmInstance as a
 * function that opens a Realm, not as an open Realm, so opening happens when the data source calls
 * it.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.theme.repository.cache.ThemeCacheDataSource
import ru.velnevan.app.models.data.theme.repository.cache.realm.ThemeRealmCacheDataSource

internal object ThemeCacheDefinition : (Scope, ParametersHolder) -> ThemeCacheDataSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ThemeCacheDataSource {
        return ThemeRealmCacheDataSource(ThemeRealmInstance)
    }
}
