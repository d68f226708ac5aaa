/*
 * Builds the notifications service as a Koin definition. It first resolves the document API and a
 * Composer from the scope, then passes both to the implementation by position.
 */
package ru.velnevan.app.models.services

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.models.services.notifications_service.NotificationsServiceImpl
import ru.velnevan.app.utils.Composer

internal object NotificationsServiceDefinition :
    Function2<Scope, ParametersHolder, NotificationsService> {
    override fun invoke(scope: Scope, params: ParametersHolder): NotificationsService {
        // The explicit types on these locals tell scope.get which registration to resolve. Without
        // them, the generic call would have no type to infer from.
        val docApi: DocApi = scope.get<ApiProvider>().docApi
        val composer: Composer = scope.get()
        // The arguments are passed by position, so docApi and composer must stay in this order to
        // match the constructor.
        return NotificationsServiceImpl(docApi, composer)
    }
}
