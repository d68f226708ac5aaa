/*
 * Carries a nullable Notification list; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.notifications.Notification

class GetUserNotificationsResponseBody(
    success: Boolean = false,
    data: List<Notification>? = null
) : BaseResponse<List<Notification>?>(data, success)
