/*
 * Builds the pin code service for Koin: invoke matches the (Scope, ParametersHolder) definition
 * signature, taking the Android context and a ScreensManager from the scope and ignoring the
 * parameters.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.services.pin_code.PinCodeService
import ru.velnevan.app.models.services.pin_code.PinCodeServiceImpl

internal object PinCodeServiceFactory : Function2<Scope, ParametersHolder, PinCodeService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PinCodeService = PinCodeServiceImpl(
        context = scope.androidContext(),
        screensManager = scope.get<ScreensManager>()
    )
}
