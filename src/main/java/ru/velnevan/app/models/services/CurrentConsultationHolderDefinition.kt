/*
 * Koin definition that creates a CurrentConsultationHolderImpl with no dependencies.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.services.current_consultation.CurrentConsultationHolder
import ru.velnevan.app.models.services.current_consultation.CurrentConsultationHolderImpl

internal object CurrentConsultationHolderDefinition : Function2<Scope, ParametersHolder, CurrentConsultationHolder> {

    /**
     * Neither the scope nor the parameters are read, so whether one holder is shared depends only
     * on how this definition is registered.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CurrentConsultationHolder =
        CurrentConsultationHolderImpl()
}
