/*
 * Turns a loaded cancellation reason into a list item. It copies the id, uses name as the title
 * and keeps isManually, which chooses the row kind.
 */
package ru.velnevan.app.ui.select_appointment_cancellation_reason

import ru.velnevan.app.models.data.appointment_cancellation_reasons.AppointmentCancellationReason

class ReasonsToPresModelMapper {
    fun map(reason: AppointmentCancellationReason): ReasonsListItem.Reason =
        ReasonsListItem.Reason(
            id = reason.id,
            title = reason.name,
            isManually = reason.isManually
        )
}
