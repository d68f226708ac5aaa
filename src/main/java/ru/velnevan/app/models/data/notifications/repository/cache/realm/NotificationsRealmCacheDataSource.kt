/*
 * Realm-backed notification cache in which each call opens its own Realm from the provider and
 * closes it through use, so no instance outlives a call. Writes run inside transactions, and reads
 * copy rows out before the Realm closes.
 */
package ru.velnevan.app.models.data.notifications.repository.cache.realm

import io.realm.Realm
import ru.velnevan.app.models.data.notifications.Notification
import ru.velnevan.app.models.data.notifications.repository.cache.NotificationsCacheDataSource

class NotificationsRealmCacheDataSource(private val realmProvider: () -> Realm) :
    NotificationsCacheDataSource {

    private val notificationToRealmObjectMapper = NotificationToRealmObjectMapper()
    private val notificationFromRealmObjectMapper = NotificationFromRealmObjectMapper()

    override fun clear() {
        realmProvider().use {
            // Removes every NotificationsRealmObject row in one transaction.
            it.executeTransaction { realm ->
                realm.delete(NotificationsRealmObject::class.java)
            }
        }
    }

    override fun save(notifications: List<Notification>) {
        realmProvider().use {
            // insert adds new rows without merging, so repeated saves duplicate entries unless
            // clear runs first.
            it.executeTransaction { realm ->
                realm.insert(notifications.map { notification ->
                    notificationToRealmObjectMapper.map(
                        notification
                    )
                })
            }
        }
    }

    override fun all(): List<Notification> {
        return realmProvider().use { realm ->
            return@use realm.copyFromRealm(realm.where(NotificationsRealmObject::class.java).findAll())
                .map { notificationFromRealmObjectMapper.map(it) }
        }
    }
}
