package ru.velnevan.app.api.doc.requests

/**
 * Ids of the notifications to mark as read.
 */
data class PostUserNotificationsRequestBody(
    val ids: List<Long>
)
