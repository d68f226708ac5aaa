/*
 * Closed set of calendar list rows: a medcard header with optional avatar, or an event with times,
 * colors, text, active flag and kind.
 */
package ru.velnevan.app.ui.main.calendar

import androidx.annotation.ColorInt

sealed class EventListItem {

    class Medcard(val avatar: String?, val name: String): EventListItem()

    class Event(
        val id: Long,
        val type: Type,
        val startTime: String,
        val endTime: String,
        @ColorInt val eventColor: Int,
        val title: String,
        val subTitle: String,
        val isActive: Boolean,
        @ColorInt val statusColor: Int,
    ): EventListItem() {

        enum class Type { CONSULTATION, CLINIC, LABORATORY }
    }
}
