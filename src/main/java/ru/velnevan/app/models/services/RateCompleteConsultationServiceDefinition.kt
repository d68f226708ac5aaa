/*
 * Builds the consultation-rating service for Koin from the Android context alone. The parameters
 * holder is ignored, so any arguments passed to get have no effect.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.rate_complete_consultation.RateCompleteConsultationService
import ru.velnevan.app.models.services.rate_complete_consultation.RateCompleteConsultationServiceImpl

/**
 * Implements Function2 so that Koin can call it as a definition lambda.
 */
internal object RateCompleteConsultationServiceDefinition : Function2<Scope, ParametersHolder, RateCompleteConsultationService> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): RateCompleteConsultationService {
    // Needs the Android context registered at Koin startup. Without it, resolving this service
    // throws.
    return RateCompleteConsultationServiceImpl(scope.androidContext())
  }
}
