/*
 * Assembles the notifications repository from two scope-resolved dependencies: the DocApi and the
 * notifications cache data source.
 */
package ru.velnevan.app.models.data

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.notifications.repository.NotificationsRepository
import ru.velnevan.app.models.data.notifications.repository.NotificationsRepositoryImpl
import ru.velnevan.app.models.data.notifications.repository.cache.NotificationsCacheDataSource

internal object NotificationsRepositoryDefinition : (Scope, ParametersHolder) -> NotificationsRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NotificationsRepository {
        return NotificationsRepositoryImpl(
            docApi = scope.get<DocApi>(),
            notificationsCacheDataSource = scope.get<NotificationsCacheDataSource>()
        )
    }
}
