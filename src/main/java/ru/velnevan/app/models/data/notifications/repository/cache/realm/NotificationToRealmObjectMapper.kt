/*
 * Converts a Notification into a Realm row field by field, with formatTo turning the event time
 * into the date string that the reverse mapper parses.
 */
package ru.velnevan.app.models.data.notifications.repository.cache.realm

import ru.velnevan.app.models.data.notifications.Notification
import ru.velnevan.app.utils.formatTo

class NotificationToRealmObjectMapper {
    fun map(from: Notification): NotificationsRealmObject {
        return NotificationsRealmObject(
            from.id,
            from.notificationText,
            from.eventTime.formatTo(),
            from.isRead
        )
    }
}
