/*
 * Builds the DeliverPushTokenService for Koin from the Android context and the docApi of the
 * ApiProvider resolved from the scope.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.push_token.DeliverPushTokenService
import ru.velnevan.app.models.services.push_token.DeliverPushTokenServiceImpl

internal object DeliverPushTokenServiceDefinition : (Scope, ParametersHolder) -> DeliverPushTokenService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeliverPushTokenService {
        // scope.androidContext() works only when Koin was started with an Android context. Without
        // it this definition fails before the service is built.
        return DeliverPushTokenServiceImpl(
            context = scope.androidContext(),
            docApi = scope.get<ApiProvider>().docApi
        )
    }
}
