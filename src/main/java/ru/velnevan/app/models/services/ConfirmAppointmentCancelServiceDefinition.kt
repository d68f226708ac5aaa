/*
 * Builds the ConfirmAppointmentCancelService for Koin from the docApi of the ApiProvider resolved
 * from the given scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.confirm_appointment_cancel.ConfirmAppointmentCancelService
import ru.velnevan.app.models.services.confirm_appointment_cancel.ConfirmAppointmentCancelServiceImpl

internal object ConfirmAppointmentCancelServiceDefinition : (Scope, ParametersHolder) -> ConfirmAppointmentCancelService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ConfirmAppointmentCancelService {
        // The parameters are ignored. If no ApiProvider is registered in the scope, the call fails
        // and no service is created.
        return ConfirmAppointmentCancelServiceImpl(scope.get<ApiProvider>().docApi)
    }
}
