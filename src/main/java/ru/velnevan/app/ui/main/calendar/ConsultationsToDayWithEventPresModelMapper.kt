/*
 * Builds one calendar-day model for each distinct slotDate from a list of consultations.
 */
package ru.velnevan.app.ui.main.calendar

import android.graphics.Color
import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.services.calendar.DayWithEventPresentModel

class ConsultationsToDayWithEventPresModelMapper {

    /**
     * Null colours are dropped and the rest are parsed, deduplicated and sorted, so two
     * consultations sharing a colour give one value.
     */
    fun map(from: List<Consultation>): List<DayWithEventPresentModel> =
        from.groupBy { it.slotDate }.map { entry ->
            DayWithEventPresentModel(
                entry.key,
                entry.value.mapNotNull { it.color?.let { color -> Color.parseColor(color) } }.distinct().sorted()
            )
        }
}
