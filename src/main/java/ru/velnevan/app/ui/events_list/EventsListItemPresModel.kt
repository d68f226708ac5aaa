/*
 * Groups the three row kinds of the events list (Medcard, date heading and consultation event) in
 * one sealed hierarchy, so adapters can switch over them exhaustively.
 */
package ru.velnevan.app.ui.events_list

sealed class EventsListItemPresModel {

    class Medcard(
        val avatar: String?,
        val name: String
    ) : EventsListItemPresModel()

    class Event(
        val id: Long,
        val type: Type,
        val startTime: String,
        val endTime: String,
        val eventColor: Int,
        val title: String,
        val subTitle: String,
        val isActive: Boolean,
        val statusColor: Int
    ) : EventsListItemPresModel() {

        enum class Type {
            CONSULTATION
        }
    }

    /**
     * Only Date is a data class, so only Date rows get value equality.
     */
    data class Date(
        val text: String,
        val currentDate: Boolean
    ) : EventsListItemPresModel()
}
