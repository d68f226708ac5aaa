/*
 * Screen states: loader visibility, day models for the calendar, or the selected day's event rows.
 */
package ru.velnevan.app.ui.main.calendar

import ru.velnevan.app.models.services.calendar.DayWithEventPresentModel

sealed class ScreenState {
    class Loading(val visible: Boolean): ScreenState()
    class Calendar(val items: List<DayWithEventPresentModel>): ScreenState()
    class Content(val items: List<EventListItem>): ScreenState()
}
