/*
 * Carries the status and id used to choose which consultation screen opens.
 */
package ru.velnevan.app.ui.events_list

import ru.velnevan.app.models.data.consultations.ConsultationStatus

sealed class ScreenEvent {

    class ShowScreen(
        val status: ConsultationStatus,
        val eventId: Long
    ) : ScreenEvent()
}
