/*
 * Holds one notification's text, event time and a mutable read flag.
 */
package ru.velnevan.app.models.data.notifications

import org.joda.time.LocalDateTime

class Notification(
    val id: Long,
    val notificationText: String,
    val eventTime: LocalDateTime,
    var isRead: Boolean
)
