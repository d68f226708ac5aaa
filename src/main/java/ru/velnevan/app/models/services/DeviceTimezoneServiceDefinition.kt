/*
 * Supplies the Koin definition for DeviceTimezoneService, built from the application's Android
 * context.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.device_timezone.DeviceTimezoneService
import ru.velnevan.app.models.services.device_timezone.DeviceTimezoneServiceImpl

internal object DeviceTimezoneServiceDefinition :
    Function2<Scope, ParametersHolder, DeviceTimezoneService> {

    /**
     * scope.androidContext() throws if Koin was started without androidContext, so this service
     * resolves only after that setup.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceTimezoneService =
        DeviceTimezoneServiceImpl(scope.androidContext())
}
