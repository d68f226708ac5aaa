/*
 * Builds the ProfileService for Koin from the ApiProvider's docApi and a ProfileRepository, both
 * resolved from the given scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.services.profile.ProfileService
import ru.velnevan.app.models.services.profile.ProfileServiceImpl

internal object ProfileServiceDefinition : (Scope, ParametersHolder) -> ProfileService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ProfileService {
        // The arguments are positional, so docApi must come before the repository. The call fails
        // if either one is not registered.
        return ProfileServiceImpl(
            scope.get<ApiProvider>().docApi,
            scope.get<ProfileRepository>()
        )
    }
}
