/*
 * List rows: either a reason with id, title and manual flag, or the stateless DenoteReason entry.
 */
package ru.velnevan.app.ui.select_appointment_cancellation_reason

sealed class ReasonsListItem {

    data class Reason(
        val id: Long,

        val title: String,
        val isManually: Boolean
    ) : ReasonsListItem()

    object DenoteReason : ReasonsListItem()

}
