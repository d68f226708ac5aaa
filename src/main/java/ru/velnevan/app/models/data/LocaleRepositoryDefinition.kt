/*
 * Provides a LocaleRepositoryImpl that depends only on the Android Context held by Koin. It needs
 * no other registered definition, and injection parameters are ignored.
 */
package ru.velnevan.app.models.data

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.locale.repository.LocaleRepository
import ru.velnevan.app.models.data.locale.repository.LocaleRepositoryImpl

internal object LocaleRepositoryDefinition : (Scope, ParametersHolder) -> LocaleRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocaleRepository {
        return LocaleRepositoryImpl(scope.androidContext())
    }
}
