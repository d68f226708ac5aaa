/*
 * Builds a BiometricServiceImpl from the Android context registered with Koin and one more
 * dependency that Koin resolves by the constructor's declared type. Resolution fails if either of
 * these is missing from the scope.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.boimetric.BiometricService
import ru.velnevan.app.models.services.boimetric.BiometricServiceImpl

internal object BiometricServiceDefinition : (Scope, ParametersHolder) -> BiometricService {
    override fun invoke(
        scope: Scope,

        parameters: ParametersHolder
    ): BiometricService = BiometricServiceImpl(
        scope.androidContext(),
        scope.get()
    )
}
