/*
 * Either Loading, or Content with the rows handed to the list adapter.
 */
package ru.velnevan.app.ui.events_list

sealed class ScreenState {
    object Loading : ScreenState()

    class Content(val items: List<EventsListItemPresModel>) : ScreenState()
}
