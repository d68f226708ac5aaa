/*
 * Notification cache contract: wipe all entries, add a list, read everything back.
 */
package ru.velnevan.app.models.data.notifications.repository.cache

import ru.velnevan.app.models.data.notifications.Notification

interface NotificationsCacheDataSource {
    fun clear()
    fun save(notifications: List<Notification>)
    fun all(): List<Notification>
}
