/*
 * Implements the repository over a doc API and a cache data source. A successful server load
 * replaces the cache contents before emitting the list, while the cache methods delegate directly.
 */
package ru.velnevan.app.models.data.notifications.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.notifications.Notification
import ru.velnevan.app.models.data.notifications.repository.cache.NotificationsCacheDataSource

class NotificationsRepositoryImpl(
    private val docApi: DocApi,
    private val notificationsCacheDataSource: NotificationsCacheDataSource
) : NotificationsRepository {

    override fun loadNotificationsFromServer(): Single<List<Notification>> {
        return docApi.getUserNotifications().flatMap {
            // Success needs both the flag and non-null data; otherwise the Single fails and the
            // cache is left untouched.
            return@flatMap if (it.success && it.data != null) {
                // Clearing before saving keeps only the latest server list, since save only
                // inserts.
                notificationsCacheDataSource.clear()
                notificationsCacheDataSource.save(it.data)
                Single.just(it.data)
            } else {
                Single.error(Throwable("Request failed"))
            }
        }
    }

    override fun clearCache() {
        notificationsCacheDataSource.clear()
    }

    override fun saveAllInCache(notifications: List<Notification>) {
        notificationsCacheDataSource.save(notifications)
    }

    override fun getFromCache(): List<Notification> {
        return notificationsCacheDataSource.all()
    }
}
