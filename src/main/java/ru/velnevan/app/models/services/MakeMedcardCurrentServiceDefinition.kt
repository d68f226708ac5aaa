/*
 * Builds the service that makes a medcard current, as a Koin definition. Its only dependency is
 * the document API, which is read from the ApiProvider in the scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.make_medcard_current.MakeMedcardCurrentService
import ru.velnevan.app.models.services.make_medcard_current.MakeMedcardCurrentServiceImpl

internal object MakeMedcardCurrentServiceDefinition :
    Function2<Scope, ParametersHolder, MakeMedcardCurrentService> {
    override fun invoke(scope: Scope, params: ParametersHolder): MakeMedcardCurrentService {
        // The service is given docApi itself, not the ApiProvider. If ApiProvider is missing from
        // the scope, scope.get throws.
        return MakeMedcardCurrentServiceImpl(
            docApi = scope.get<ApiProvider>().docApi
        )
    }
}
