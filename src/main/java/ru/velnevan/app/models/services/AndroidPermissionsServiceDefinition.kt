/*
 * Supplies Koin with a function from scope and parameters to an AndroidPermissionsService.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.models.services.permissions.AndroidPermissionsServiceImpl

internal object AndroidPermissionsServiceDefinition :
    Function2<Scope, ParametersHolder, AndroidPermissionsService> {

    /**
     * Neither argument is read; each call constructs a new AndroidPermissionsServiceImpl with no
     * dependencies.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AndroidPermissionsService =
        AndroidPermissionsServiceImpl()
}
