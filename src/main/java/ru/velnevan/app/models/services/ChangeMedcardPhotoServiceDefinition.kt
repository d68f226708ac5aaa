/*
 * Builds the ChangeMedcardPhotoService for Koin, passing the implementation the docApi of the
 * ApiProvider resolved from the given scope.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.models.services.change_medcard_photo.ChangeMedcardPhotoService
import ru.velnevan.app.models.services.change_medcard_photo.ChangeMedcardPhotoServiceImpl

internal object ChangeMedcardPhotoServiceDefinition : (Scope, ParametersHolder) -> ChangeMedcardPhotoService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChangeMedcardPhotoService {
        // The parameters are unused, and no Android context is needed here.
        return ChangeMedcardPhotoServiceImpl(
            docApi = scope.get<ApiProvider>().docApi
        )
    }
}
