/*
 * Realm row for a notification; the defaults give the no-arg constructor Realm requires.
 */
package ru.velnevan.app.models.data.notifications.repository.cache.realm

import io.realm.RealmObject

open class NotificationsRealmObject(
    var id: Long = 0,
    var text: String = "",
    var date: String = "",
    var isRead: Boolean = false
) : RealmObject()
