/*
 * Rows of the notifications list, as a sealed pair of a section header and a notification entry.
 */
package ru.velnevan.app.ui.notifications

sealed class NotificationsListItem {

    data class Notification(
        val id: Long,
        val title: String,
        val subtitle: String,
        val isNew: Boolean,
        val isDividerVisible: Boolean,
    ) : NotificationsListItem()


    data class Header(
        val text: String
    ) : NotificationsListItem()
}
