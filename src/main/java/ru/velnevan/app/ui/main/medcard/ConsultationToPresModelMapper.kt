/*
 * Turns a Consultation into the ConsultationPresModel a consultation widget shows, joining
 * specialization and doctor into one title and formatting the slot date.
 */
package ru.velnevan.app.ui.main.medcard

import android.graphics.Color
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.widgets.consultation.ConsultationPresModel

class ConsultationToPresModelMapper : KoinComponent {
    private val dateTimeFormatter: DateTimeFormatter by inject()

    /**
     * A null color falls back to Color.WHITE; otherwise Color.parseColor runs and throws on
     * unparseable text. isLast defaults to false.
     */
    fun map(from: Consultation, isLast: Boolean = false): ConsultationPresModel =
        ConsultationPresModel(
                id = from.id,
                title = "${from.slotSpecialization.name}, ${from.doctor.fullName}",
                date = dateTimeFormatter.toHumanReadableFormat(from.slotDate),
                eventColor = from.color?.let { Color.parseColor(it) } ?: Color.WHITE,
                isLast = isLast
        )
}
