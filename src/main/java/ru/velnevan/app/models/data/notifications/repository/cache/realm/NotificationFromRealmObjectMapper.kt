/*
 * Turns a stored Realm row back into a Notification by parsing its date string.
 */
package ru.velnevan.app.models.data.notifications.repository.cache.realm

import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import ru.velnevan.app.models.data.notifications.Notification

class NotificationFromRealmObjectMapper {
    fun map(from: NotificationsRealmObject): Notification {
        // The date must match dd.MM.yyyy HH:mm:ss, e.g. 05.03.2021 14:07:09, or parse throws.
        return Notification(
            from.id,
            from.text,
            LocalDateTime.parse(from.date, DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss")),
            from.isRead
        )
    }
}
