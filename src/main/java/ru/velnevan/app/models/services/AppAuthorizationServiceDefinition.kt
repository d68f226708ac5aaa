/*
 * Builds the AppAuthorizationService for Koin from the Android context, a login and password read
 * from string resources, and the docApi of the ApiProvider resolved from the scope.
 */
package ru.velnevan.app.models.services

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.R
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.auth.AppAuthorizationService
import ru.velnevan.app.models.services.auth.AppAuthorizationServiceImpl

internal object AppAuthorizationServiceDefinition : (Scope, ParametersHolder) -> AppAuthorizationService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AppAuthorizationService {
        // scope.androidContext() works only when Koin was started with an Android context. The
        // login and password come from R.string.api_client_id and R.string.api_client_password, so
        // changing those resources changes the credentials this service receives.
        return AppAuthorizationServiceImpl(
            context = scope.androidContext(),
            login = scope.androidContext().getString(R.string.api_client_id),
            password = scope.androidContext().getString(R.string.api_client_password),
            docApi = scope.get<ApiProvider>().docApi
        )
    }
}
