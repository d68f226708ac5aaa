/*
 * Builds the support-phones display service as a Koin definition, with no dependencies taken from
 * the scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesServiceImpl

internal object ShowSupportPhonesServiceDefinition :
    Function2<Scope, ParametersHolder, ShowSupportPhonesService> {
    override fun invoke(scope: Scope, params: ParametersHolder): ShowSupportPhonesService {
        // The service is constructed with no arguments. Whether one instance is shared depends on
        // how this definition is registered, not on this code.
        return ShowSupportPhonesServiceImpl()
    }
}
