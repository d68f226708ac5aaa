/*
 * Builds the ESIA endpoint manager as a Koin definition. Its only dependency is the document API
 * from ApiProvider. ActivateCodeServiceDefinition resolves this manager in turn.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.esia.EsiaEndpointManager
import ru.velnevan.app.models.services.esia.EsiaEndpointManagerImpl

internal object EsiaEndpointManagerDefinition :
    Function2<Scope, ParametersHolder, EsiaEndpointManager> {
    override fun invoke(scope: Scope, params: ParametersHolder): EsiaEndpointManager {
        // Here docApi is passed by position to the constructor, not as a named argument.
        return EsiaEndpointManagerImpl(scope.get<ApiProvider>().docApi)
    }
}
