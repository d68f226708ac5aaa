/*
 * Supplies the Realm-backed TranslationsCacheDataSource. It passes TranslationsRealmInstance as a
 * function rather than an open Realm, so the data source gets a Realm only when it invokes it; the
 * scope is unused.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.translations.repository.cache.TranslationsCacheDataSource
import ru.velnevan.app.models.data.translations.repository.cache.realm.TranslationsRealmCacheDataSource

internal object TranslationsCacheDefinition : (Scope, ParametersHolder) -> TranslationsCacheDataSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TranslationsCacheDataSource {
        return TranslationsRealmCacheDataSource(TranslationsRealmInstance)
    }
}
