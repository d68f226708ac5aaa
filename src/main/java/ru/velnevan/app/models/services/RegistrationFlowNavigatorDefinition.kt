/*
 * Builds the registration flow navigator as a Koin definition. ActivateCodeServiceDefinition and
 * SelectRegionServiceDefinition both receive this type from the scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.registration_flow.RegistrationFlowNavigator
import ru.velnevan.app.models.services.registration_flow.RegistrationFlowNavigatorImpl

internal object RegistrationFlowNavigatorDefinition :
    Function2<Scope, ParametersHolder, RegistrationFlowNavigator> {
    override fun invoke(scope: Scope, params: ParametersHolder): RegistrationFlowNavigator {
        // The navigator is constructed with no arguments. Whether both services see the same
        // navigator depends on how this definition is registered.
        return RegistrationFlowNavigatorImpl()
    }
}
