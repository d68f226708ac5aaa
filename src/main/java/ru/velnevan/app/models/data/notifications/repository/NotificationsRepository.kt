/*
 * Notification data operations: a server load returned as a Single, plus cache clear, save and
 * read.
 */
package ru.velnevan.app.models.data.notifications.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.notifications.Notification

interface NotificationsRepository {
    fun loadNotificationsFromServer(): Single<List<Notification>>
    fun clearCache()
    fun saveAllInCache(notifications: List<Notification>)
    fun getFromCache(): List<Notification>
}
