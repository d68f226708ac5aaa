/*
 * Builds the appointment cancellation reason repository for Koin, passing it the DocApi resolved
 * from the calling scope.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.appointment_cancellation_reasons.repository.AppointmentCancellationReasonRepository
import ru.velnevan.app.models.data.appointment_cancellation_reasons.repository.AppointmentCancellationReasonRepositoryImpl

/**
 * Shaped as a Koin definition function, so each invoke constructs a new
 * AppointmentCancellationReasonRepositoryImpl.
 */
internal object AppointmentCancellationReasonRepositoryDefinition :
    (Scope, ParametersHolder) -> AppointmentCancellationReasonRepository {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): AppointmentCancellationReasonRepository {
        // scope.get throws when no DocApi definition is reachable from this scope.
        return AppointmentCancellationReasonRepositoryImpl(
            docApi = scope.get<DocApi>()
        )
    }
}
