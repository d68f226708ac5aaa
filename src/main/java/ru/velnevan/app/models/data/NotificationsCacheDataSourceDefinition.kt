/*
 * Creates the Realm-backed notifications cache, giving it a provider function rather than a Realm
 * instance.
 */
package ru.velnevan.app.models.data

import io.realm.Realm
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.velnevan.app.models.data.notifications.repository.cache.NotificationsCacheDataSource
import ru.velnevan.app.models.data.notifications.repository.cache.realm.NotificationsRealmCacheDataSource

internal object NotificationsCacheDataSourceDefinition : (Scope, ParametersHolder) -> NotificationsCacheDataSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NotificationsCacheDataSource {
        return NotificationsRealmCacheDataSource(
            realmProvider = {
                Realm.getDefaultInstance()
            }
        )
    }
}
