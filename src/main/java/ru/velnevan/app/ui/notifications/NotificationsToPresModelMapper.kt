/*
 * Turns raw notifications into a flat list for the screen: it sorts them newest first, splits them
 * by calendar day, and puts a formatted date header before each day's notifications. Because
 * groupBy keeps first-seen order, the days also come out newest first. For example, two items on
 * day A and one earlier item on day B give Header A, item, item, Header B, item. An empty input
 * yields an empty list.
 */
package ru.velnevan.app.ui.notifications

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.notifications.Notification
import ru.velnevan.app.models.services.formatter.DateTimeFormatter

class NotificationsToPresModelMapper : KoinComponent {

    private val dateTimeFormatter: DateTimeFormatter by inject()

    fun map(from: List<Notification>): List<NotificationsListItem> {
        val sortedByDateDesc = from.sortedByDescending { it.eventTime }
        val groupedByDate = sortedByDateDesc.groupBy { it.eventTime.toLocalDate() }
        val groupedByDateList = mutableListOf<NotificationsListItem>()
        for ((date, notifications) in groupedByDate) {
            val dateHeaderString = dateTimeFormatter.toHumanReadableFormat(date, monthForm = DateTimeFormatter.MonthForm.SECOND)
            groupedByDateList
                    .add(NotificationsListItem.Header(dateHeaderString))
            // every notification except the last one of its day gets a divider
            val presModels = notifications.mapIndexed { index, it ->
                NotificationsListItem.Notification(
                        id = it.id,
                        title = it.notificationText,
                        subtitle = dateTimeFormatter.toHumanReadableFormat(it.eventTime),
                        isNew = !it.isRead,
                        isDividerVisible = index != notifications.size - 1)
            }
            groupedByDateList.addAll(presModels)
        }
        return groupedByDateList
    }
}
